/*
 * Describes one option row: a code, an icon, its colours and a title.
 */
package net.alvedor.repcamp.ui.customViews

import androidx.annotation.ColorRes

data class CustomAlertDialogItem(
    val code: String,
    val icon: Int,
    @ColorRes
    val iconColor: Int,
    val title: String,
    @ColorRes
    val textColor: Int
)
