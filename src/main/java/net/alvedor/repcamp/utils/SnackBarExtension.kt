package net.alvedor.repcamp.utils

import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import net.alvedor.repcamp.R

/**
 * Returns the same Snackbar so calls can be chained before show().
 */
fun Snackbar.setBackgroundColor(colorInt: Int): Snackbar = this.apply {
        view.setBackgroundColor(colorInt)
}
/**
 * Sets the color of the snackbar's message text.
 *
 * @return Snackbar
 */
fun Snackbar.setTextColor(colorInt: Int): Snackbar {
        // Only the message view is recolored. The action button keeps its own color.
        view.findViewById<TextView>(R.id.snackbar_text).setTextColor(colorInt)
        return this
}
