package net.alvedor.repcamp.ui.generic.pdfViewer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.util.SparseArray

/**
 * Renders the pages of a PDF to bitmaps at the screen's density and keeps only the pages near
 * the one last shown, so a long document does not hold every page in memory.
 */
class PdfBitmapPool(private val pdfRenderer: PdfRenderer, private val config: Bitmap.Config, private val densityDpi: Int) {

    /** Rendered pages by index. */
    val bitmaps = SparseArray<Bitmap>()

    /** Pages kept on each side of the current one. */
    private val pagesAround = 2

    /** The page at index, rendered now when it is not kept already. */
    fun getPage(index: Int): Bitmap = bitmaps.get(index) ?: render(index).also { bitmaps.put(index, it) }

    /**
     * Renders the pages around position ahead of time and drops the ones further away.
     */
    fun loadMore(position: Int) {
        val first = maxOf(0, position - pagesAround)
        val last = minOf(pdfRenderer.pageCount - 1, position + pagesAround)
        for (i in bitmaps.size() - 1 downTo 0) {
            if (bitmaps.keyAt(i) !in first..last) bitmaps.removeAt(i)
        }
        for (i in first..last) getPage(i)
    }

    private fun render(index: Int): Bitmap {
        // Only one page may be open at a time.
        synchronized(pdfRenderer) {
            val page = pdfRenderer.openPage(index)
            try {
                // PDF sizes are in points, 72 to the inch.
                val bitmap = Bitmap.createBitmap(page.width * densityDpi / 72, page.height * densityDpi / 72, config)
                // Pages render over transparency; paper is white.
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                return bitmap
            } finally {
                page.close()
            }
        }
    }
}
