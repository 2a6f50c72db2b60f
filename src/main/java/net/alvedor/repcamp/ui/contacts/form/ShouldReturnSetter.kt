package net.alvedor.repcamp.ui.contacts.form

import kotlin.jvm.internal.Ref

// MARK: - Supporting classes

private class ShouldReturnSetter(private val shouldReturn: Ref.BooleanRef) : Function1<Boolean, Unit> {
    // Only ever raises the flag; a false result leaves it unchanged.
    override fun invoke(mustReturn: Boolean) {
        if (mustReturn) {
            // The write goes through the shared Ref, so every holder of the same Ref sees the
            // raised flag.
            this.shouldReturn.element = true
        }
    }
}
