/*
 * Sets the shared BooleanRef to true on a successful result. A false result leaves its value
 * unchanged.
 */
package net.alvedor.repcamp.ui.accounts.form

import kotlin.jvm.internal.Ref

internal class SaveAccountShouldReturnHandler(
    private val shouldReturn: Ref.BooleanRef
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) shouldReturn.element = true
    }
}
