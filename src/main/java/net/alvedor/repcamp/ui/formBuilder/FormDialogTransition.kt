/*
 * Names two directions, bottom or left, for form dialog transitions.
 */
package net.alvedor.repcamp.ui.formBuilder

enum class FormDialogTransition {
    fromBottom, fromLeft
}
