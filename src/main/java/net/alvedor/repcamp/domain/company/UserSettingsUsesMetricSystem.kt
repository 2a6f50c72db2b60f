/*
 * Always answers false and reads no stored setting for the unit system.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsUsesMetricSystem: () -> Boolean {
    override fun invoke(): Boolean {

        return false

    }
}
