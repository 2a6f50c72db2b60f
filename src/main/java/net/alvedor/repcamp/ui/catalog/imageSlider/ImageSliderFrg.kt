/*
 * Shows the images of one product in a dialog whose ViewPager2 is fed by ImagesAdapter. The
 * adapter reads the media list from the constructor by position and size. Each page is a plain
 * full-size ImageView built in code, and onBindViewHolder resolves its path through
 * MediaController before loading it as a file. A page-change callback keeps the toolbar subtitle
 * in step with the swipe position. The adapter gets no change notifications, so the list is
 * expected to stay as given while the pager shows it.
 */
package net.alvedor.repcamp.ui.catalog.imageSlider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.ImageUtils

/**
 * Full-screen pages of a product's images, one image a page, swiped sideways. The toolbar shows
 * the product code and which image of how many is showing.
 */
class ImageSliderFrg(private val productCode: String, private val media: ArrayList<Media>) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, to take effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.image_slider_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = productCode
        toolbar.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        toolbar.setNavigationIcon(R.drawable.close_icon)
        toolbar.setNavigationOnClickListener { dismiss() }

        val pager = view.findViewById<ViewPager2>(R.id.image_pager)
        pager.adapter = ImagesAdapter()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // position is zero-based, so the second of five images shows "2/5".
            override fun onPageSelected(position: Int) {
                toolbar.subtitle = "${position + 1}/${media.size}"
            }
        })
    }

    private inner class ImagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * There is only one view type, and the holder needs no fields because the ImageView itself
         * is itemView. The scale type is read from the user setting when a holder is created, so
         * reused holders keep the mode they were built with.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val imageView = ImageView(parent.context)
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = UserSettings.imageDisplayMode().mode()
            return object : RecyclerView.ViewHolder(imageView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A null URL is passed on as an empty string; noimage is the fallback drawable given
            // to loadImage, and isFile marks the path as local.
            val path = MediaController.sharedInstance().getProductImageURL(media[position], productCode) ?: ""
            ImageUtils.loadImage(requireContext(), path, R.drawable.noimage, holder.itemView as ImageView, isFile = true)
        }

        /**
         * An empty media list gives a pager with no pages.
         */
        override fun getItemCount(): Int = media.size
    }
}
