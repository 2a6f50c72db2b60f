/*
 * Holds one restore flag; equal instances are those with the same flag.
 */
package net.alvedor.repcamp.ui.catalog.list

data class SaveCatalogFilterState(val restore: Boolean)
