/*
 * Shows one text row per product from the cursor. Each bind reads the product's short values from
 * the current cursor row, then overlays that row's translation columns.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.utils.extensions.getString

class ProductListAdapter(val context: Context, val c: Cursor?) : CursorAdapter(context, c, 0) {
    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.textview_with_separator_cell, viewGroup, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val title = view.findViewById<TextView>(R.id.title)
        val product = ProductRepository.getValuesShort(cursor, true)
        // A translation column from the row replaces the product's own value only when the cursor
        // read returns non-null.
        product.nameTranslation = cursor.getString("nameTranslation") ?: product.nameTranslation
        product.descriptionTranslation = cursor.getString("descriptionTranslation") ?: product.descriptionTranslation
        product.administrativeTranslation = cursor.getString("administrativeTranslation") ?: product.administrativeTranslation

        // Falls back to the plain name when no translated name is present.
        title.text = product.nameTranslation ?: product.name
    }

}
