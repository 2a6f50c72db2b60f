/*
 * Always returns false, since no parameter is read for this flag.
 */
package net.alvedor.repcamp.domain.company

internal object AmericanAddressFormat : () -> Boolean {
    override operator fun invoke(): Boolean {
        return false
    }
}
