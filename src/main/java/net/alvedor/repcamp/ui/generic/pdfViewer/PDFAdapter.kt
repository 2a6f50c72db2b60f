/*
 * Shows each page of a PDF as an image in a RecyclerView list. The constructor opens one
 * PdfRenderer on the descriptor and builds one PdfBitmapPool over it, and every holder shares
 * both. The item count is the page count, so each adapter position is a page index. Each bind puts
 * the pool's bitmap for that index into the row's ImageView. clear() closes the renderer and
 * empties the pool's bitmaps, so it belongs at teardown once the list no longer binds rows.
 */
package net.alvedor.repcamp.ui.generic.pdfViewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import net.alvedor.repcamp.R

class PDFAdapter(pdfParcelDescriptor: ParcelFileDescriptor, context: Context) :
    RecyclerView.Adapter<PDFAdapter.PDFPageViewHolder>() {

    private val pdfRenderer: PdfRenderer = PdfRenderer(pdfParcelDescriptor)
    /**
     * The pool gets the renderer, a 32-bit ARGB config and the screen density in dpi. It is only
     * assigned here, which is why bind can use !! on it.
     */
    private var bitmapPool: PdfBitmapPool? = PdfBitmapPool(pdfRenderer, Bitmap.Config.ARGB_8888, context.resources.displayMetrics.densityDpi)

    /**
     * A three-page file gives positions 0, 1 and 2. Each of these is passed unchanged to getPage.
     */
    override fun getItemCount(): Int = pdfRenderer.pageCount

    override fun onBindViewHolder(holder: PDFPageViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PDFPageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pdf_page_item, parent, false)
        return PDFPageViewHolder(view)
    }

    fun clear() {
        pdfRenderer.close()
        bitmapPool?.bitmaps?.clear()
    }

    inner class PDFPageViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(pagePosition: Int) {
            // The current page is fetched and shown first. loadMore is then called with that same
            // index.
            view.findViewById<ImageView>(R.id.pageImgView).setImageBitmap(bitmapPool!!.getPage(pagePosition))
            bitmapPool!!.loadMore(pagePosition)
        }
    }
}
