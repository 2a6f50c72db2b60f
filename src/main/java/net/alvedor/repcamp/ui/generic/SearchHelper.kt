package net.alvedor.repcamp.ui.generic

/**
 * EventBus event carrying the text typed in a search view to the lists that filter by it.
 */
data class SearchHelper(val query: String)
