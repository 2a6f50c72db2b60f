/*
 * Pairs a GUID string with a value of any type, which may be null.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers

data class EntityToPass(val GUID: String, val entity: Any?)
