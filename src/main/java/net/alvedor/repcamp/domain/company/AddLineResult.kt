/*
 * Outcome of adding a line: its result type, message and line id.
 */
package net.alvedor.repcamp.domain.company

data class AddLineResult(var type: AddLineResultType = AddLineResultType.succes, var message: String = "", var orderLineId: String = "")
