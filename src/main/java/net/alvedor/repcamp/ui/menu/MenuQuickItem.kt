/*
 * Holds a quick shortcut's title, drawable resource id and triggered action.
 */
package net.alvedor.repcamp.ui.menu

data class MenuQuickItem(val title : String, val icon : Int, val item : QuickMenuAction)
