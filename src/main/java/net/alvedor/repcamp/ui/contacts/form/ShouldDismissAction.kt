/*
 * A private no-argument callback whose invoke has no effect.
 */
package net.alvedor.repcamp.ui.contacts.form

private class ShouldDismissAction : Function0<Unit>{
    override fun invoke() {

    }

}
