package net.alvedor.repcamp.ui.generic.genericAdapters

import androidx.annotation.ColorRes

/**
 * A label and its colour for the aux and status chips of the entity card. color is a colour
 * resource id.
 */
data class AuxConfig(val name: String, @ColorRes val color: Int)
