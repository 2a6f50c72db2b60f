/*
 * Binds a list of Media items to rows built from media_cell for an AdapterView, filling in the
 * name, size, type icon, download marker, checked state and loading spinner of each row. getView
 * inflates a row only when no recycled view is offered, keeps its child views in a ViewHolder
 * stored as the view's tag, and reads that holder back when the row is reused. Clicks and long
 * clicks on the card go to the optional listener together with the row position.
 */
package net.alvedor.repcamp.ui.media.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.card.MaterialCardView

import java.util.ArrayList

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.LocalFlagMedia
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.setTint

class MediaArrayAdapter(
    val context: Context,
    val items: ArrayList<Media>,
    val listener: OnItemClickEvents?
) : BaseAdapter() {

    override fun getItem(pos: Int)              = items[pos]
    /**
     * Ids are just positions, so an item's id changes whenever the list is reordered or changed.
     */
    override fun getItemId(pos: Int)            = pos.toLong()
    override fun getCount()                     = items.count()

    //region ***** VIEW HOLDER *****
    private class ViewHolder(row: View?) {

        // A field stays null if the row has no view with that id, so every later use goes through
        // a safe call.
        var cardView                : MaterialCardView? = null
        var mediaTypeIcon           : ImageView?        = null
        var mediaName               : TextView?         = null
        var mediaSize               : TextView?         = null
        var mediaDownloadedIcon     : ImageView?        = null
        var loadingProgressBar      : ProgressBar?      = null

        init {
            cardView                = row?.findViewById(R.id.card_view)
            mediaTypeIcon           = row?.findViewById(R.id.file_icon)
            mediaName               = row?.findViewById(R.id.download_date)
            mediaSize               = row?.findViewById(R.id.file_size)
            mediaDownloadedIcon     = row?.findViewById(R.id.download_icon)
            loadingProgressBar      = row?.findViewById(R.id.progressBar)
        }
    }
    //endregion

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val viewHolder: ViewHolder

        // A null convertView means no row is free to recycle, so a new row is inflated and its
        // holder saved as the tag. Otherwise the tag set here is cast back to a ViewHolder.
        if(convertView == null) {
            val inflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.media_cell, null)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        val media = getItem(position)

        // Listeners are set again on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        viewHolder.cardView?.setOnClickListener { viewHolder.cardView?.let { cardView -> listener?.onItemClickListener(cardView,position) } }
        viewHolder.cardView?.setOnLongClickListener { listener?.onItemLongClickListener(it,position); true }
        // The code is shown only when the description is empty.
        viewHolder.mediaName?.text = media.description.ifEmpty { media.code }
        viewHolder.mediaSize?.text = media.sizeHumanReadable

        // Both branches set every property the other one changes, because a recycled row may last
        // have shown the other kind of item.
        if (media.isFolder) {
            viewHolder.mediaSize?.visibility = INVISIBLE
            viewHolder.mediaDownloadedIcon?.visibility = GONE
            viewHolder.mediaName?.setTextColor(context.getColor(R.color.fontColor))
            viewHolder.mediaTypeIcon?.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            viewHolder.mediaTypeIcon?.setTint(R.color.secondaryBackgroundColor)
        } else {
            viewHolder.mediaSize?.visibility = VISIBLE
            viewHolder.mediaName?.setTextColor(context.getColor(R.color.fontColor))
            viewHolder.mediaSize?.setTextColor(context.getColor(R.color.fontColor))
            // The download icon is only shown for files that can still be downloaded
            viewHolder.mediaDownloadedIcon?.visibility = if (media.isLocal) {
                // A local item shows the marker only while its flag is notDownloaded.
                if ((media.flag != LocalFlagMedia.notDownloaded) || media.isFolder)
                    GONE
                else
                    VISIBLE
            } else {
                // A remote item shows the marker only if it has a non-empty location and is not a
                // link.
                if ((media.location.isNotEmpty()) && (!media.isLink) && (!media.isFolder))
                    VISIBLE
                else
                    GONE
            }
            viewHolder.mediaTypeIcon?.setBackgroundResource(R.color.secondaryBackgroundColor)
        }

        viewHolder.mediaTypeIcon?.setImageResource(media.getIcon())
        viewHolder.cardView?.isChecked = media.isSelectedList

        // INVISIBLE rather than GONE keeps the spinner's space, so the row layout does not shift
        // when loading starts or stops.
        viewHolder.loadingProgressBar?.visibility = if (media.isLoading) VISIBLE else INVISIBLE

        return view
    }
}
