/*
 * Lists the three chart kinds; ChartItem stores bar data only for bar.
 */
package net.alvedor.repcamp.domain.application.charts

enum class ChartItemType {
    bar,
    pie,
    line
}
