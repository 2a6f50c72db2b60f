/*
 * Event carrying whether the catalog should reload after a menu choice.
 */
package net.alvedor.repcamp.ui.catalog.filters

data class didSelectMenuOption(var shouldReloadCatalog: Boolean)
