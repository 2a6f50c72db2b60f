/*
 * Shows a toast built from a custom layout holding an icon and a message. The isError flag picks
 * one of two looks: the negative background with the important icon tinted red, or the default
 * background with the white logo tinted primary. The title, duration and gravity are then applied,
 * and the toast is shown at once with no handle returned to the caller.
 */
package net.alvedor.repcamp.ui.customViews.toast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.extensions.setTint

object CustomToast {

    /**
     * duration takes Toast.LENGTH_SHORT or LENGTH_LONG. gravity may be any Gravity combination,
     * and a vertical-only value is completed horizontally further down.
     */
    fun make(context: Context, title: String, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.BOTTOM, isError: Boolean = false) {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with no parent because the Toast becomes its holder through
        // toast.view.
        val layout = inflater.inflate(R.layout.custom_toast_view, null) as ViewGroup

        if (isError) {
            val background = layout.findViewById<LinearLayout>(R.id.custom_toast_container)
            background.setBackgroundResource(R.drawable.toast_negative_background)

            val icon = layout.findViewById<ImageView>(R.id.icon)
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.box_important_filled_icon))

            icon.setTint(R.color.dynamicRed)
        }
        else {
            val background = layout.findViewById<LinearLayout>(R.id.custom_toast_container)
            background.setBackgroundResource(R.drawable.toast_default_background)

            val icon = layout.findViewById<ImageView>(R.id.icon)
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_white))

            icon.setTint(R.color.colorPrimary)
        }


        val text = layout.findViewById<TextView>(R.id.text)
        text.text = title

        val toast = Toast(context)
        toast.duration = duration
        // If gravity has no horizontal bits, centering is added. The default Gravity.BOTTOM
        // becomes BOTTOM or CENTER_HORIZONTAL, while Gravity.TOP or START keeps START and gets
        // nothing added.
        val horizontal = if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == 0) Gravity.CENTER_HORIZONTAL else 0
        // The new Toast's own default offsets are passed back, so only the gravity changes.
        toast.setGravity(gravity or horizontal, toast.xOffset, toast.yOffset)
        toast.view = layout
        toast.show()
    }

}
