/*
 * Event carrying whether to go to the last sales.
 */
package net.alvedor.repcamp.ui.catalog.filters

data class didSelectRecentSales(var shouldGoToLastSales: Boolean)
