/*
 * Fills each row of a cursor-backed list with a brand cell that shows the manufacturer's name and
 * either its image or its initials. newView inflates an empty cell. bindView reads the row's "_id"
 * and "name" columns, sets the capitalized name and starts with the initials card. It then asks
 * MediaController for the manufacturer's media and switches to the image card when the first item
 * yields a brand image URL.
 */
package net.alvedor.repcamp.ui.catalog.filters.brand.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import java.io.IOException
import java.net.MalformedURLException

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.utils.ImageUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.getInitials
import net.alvedor.repcamp.utils.extensions.getString

class CatalogBrandAdapter(
    context: Context,
    c: Cursor?
) : CursorAdapter(context, c, 0) {
    /**
     * These view references are reassigned at the start of each bindView call, so they point only
     * at the cell bound last.
     */
    private lateinit var brandInitialsCardView: CardView
    private lateinit var brandInitials: TextView
    private lateinit var brandImageCardView: CardView
    private lateinit var brandImage: ImageView
    private lateinit var brandName: TextView

    /**
     * The cell is not attached to the parent because the list adds the row itself; bindView fills
     * it later.
     */
    override fun newView(
        context: Context,
        cursor: Cursor,
        viewGroup: ViewGroup
    ): View =
        LayoutInflater.from(context).inflate(R.layout.brand_cell, viewGroup, false)

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        brandInitialsCardView = view.findViewById(R.id.brand_initials_container)
        brandInitials = view.findViewById(R.id.brand_initials)
        brandImageCardView = view.findViewById(R.id.brand_image_container)
        brandImage = view.findViewById(R.id.brand_image)
        brandName = view.findViewById(R.id.brand_name)
        // A missing id or name becomes an empty string, so the media lookup and the initials still
        // run.
        val manufacturerGUID = cursor.getString("_id") ?: ""
        val name = cursor.getString("name") ?: ""
        brandName.text = name.capitalized()
        // Recycled views may still show the image card from an earlier row, so the initials are
        // restored before the lookup.
        brandImageCardView.visibility = View.GONE
        brandInitialsCardView.visibility = View.VISIBLE
        brandInitials.text = name.getInitials()

        val mediaItems =
            MediaController.sharedInstance().getMediaItems("", Entity.manufacturer, manufacturerGUID, 0)

        // Only the first media item is checked, and its URL is fetched again inside the try.
        if (mediaItems.isNotEmpty() && MediaController.sharedInstance()
                .getBrandImageURL(mediaItems[0]) != null) {
            brandImageCardView.visibility = View.VISIBLE
            brandInitialsCardView.visibility = View.GONE

            // A load failure is only logged, and the image card stays visible.
            try {
                val brandImageURL = MediaController.sharedInstance().getBrandImageURL(mediaItems[0]).toString()
                ImageUtils.loadImage(
                    context,
                    brandImageURL,
                    R.drawable.noimage,
                    brandImage,
                    false,
                    true
                )
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            brandImageCardView.visibility = View.GONE
            brandInitialsCardView.visibility = View.VISIBLE
            brandInitials.text = name.getInitials()
        }
    }
}
