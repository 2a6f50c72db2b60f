/*
 * Builds a PopupMenu centered on an anchor view with the given style. It turns on group dividers
 * and tries to force menu item icons to show, using the public call on newer Android and
 * reflection on older releases.
 */
package net.alvedor.repcamp.ui.customViews.popUp

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuCompat

import java.lang.reflect.Method

class CustomPopUp(val context: Context, val view: View, val style: Int): PopupMenu(context, view, Gravity.CENTER, 0, style) {

    init {
        MenuCompat.setGroupDividerEnabled(menu, true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceShowIcon(true)
        } else
            // Older versions only expose the icon flag through the hidden MenuBuilder method
            try {
                // Looks up the hidden setter by name with a primitive boolean parameter, then
                // makes it callable.
                val method: Method = menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", Boolean::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(menu, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

}
