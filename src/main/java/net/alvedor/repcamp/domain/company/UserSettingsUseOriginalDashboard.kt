/*
 * Always answers true and reads no stored setting for the dashboard choice.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsUseOriginalDashboard: () -> Boolean {
    override fun invoke(): Boolean {

        return true

    }
}
