/*
 * Pairs a setting kind with its display title and integer icon.
 */
package net.alvedor.repcamp.ui.settings

data class SettingItem(val type: SettingType, val title: String, val icon: Int)
