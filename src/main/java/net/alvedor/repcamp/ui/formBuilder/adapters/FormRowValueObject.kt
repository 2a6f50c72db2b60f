/*
 * Pairs a row's raw value, possibly null, with its display text.
 */
package net.alvedor.repcamp.ui.formBuilder.adapters

data class FormRowValueObject(
        var value: Any?,
        var displayText: String = "")
