/*
 * Display values for a stock alert; alertColor is a color resource id that defaults to dynamicRed.
 */
package net.alvedor.repcamp.api.services

import androidx.annotation.ColorRes
import net.alvedor.repcamp.R

data class StockToPresentUI (
    val title: String = "",
    val message: String = "",
    @ColorRes val alertColor: Int = R.color.dynamicRed,
    val stock: Double = 0.0
)
