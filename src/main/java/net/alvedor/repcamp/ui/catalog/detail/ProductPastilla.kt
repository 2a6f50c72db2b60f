/*
 * An immutable title and message pair, with textColor defaulting to the black color resource id.
 */
package net.alvedor.repcamp.ui.catalog.detail

data class ProductPastilla(
    val title: String,
    val message: String,
    val textColor: Int = android.R.color.black,
    val isComment: Boolean = false
)
