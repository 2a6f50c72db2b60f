/*
 * Wraps one boolean flag; as a data class, instances compare by value.
 */
package net.alvedor.repcamp.ui.catalog.list

data class ReloadCategories(val shouldReloadCategories: Boolean)
