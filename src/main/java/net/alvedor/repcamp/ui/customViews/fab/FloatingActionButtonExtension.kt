package net.alvedor.repcamp.ui.customViews.fab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.github.clans.fab.FloatingActionButton
import net.alvedor.repcamp.R

/**
 * A small labelled button for a FloatingActionMenu (added with addMenuButton).
 */
class FloatingActionButtonExtension @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FloatingActionButton(context, attrs) {

    /**
     * title is the label shown beside the button and drawable its icon, drawn white on the
     * primary colour.
     */
    fun addIcon(title: String, @DrawableRes drawable: Int) {
        buttonSize = SIZE_MINI
        labelText = title
        setImageResource(drawable)
        setColorFilter(Color.WHITE)
        colorNormal = context.getColor(R.color.colorPrimary)
        colorPressed = context.getColor(R.color.colorPrimary)
    }
}
