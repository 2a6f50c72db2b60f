package net.alvedor.repcamp.utils

/**
 * One field for FormRowsLength.isLengthTooLongForAlvedor: its text, the name shown in the error
 * toast and the limit it is checked against.
 */
data class FormRowLengthCheck(val fieldToCheck: String, val fieldName: String, val maxLength: Int)
