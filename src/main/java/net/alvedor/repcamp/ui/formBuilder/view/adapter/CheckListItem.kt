/*
 * Pairs a fixed code with a checked flag that can change in place.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

data class CheckListItem (
        val code: String,
        var checked: Boolean
)
