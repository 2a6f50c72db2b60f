/*
 * Returns the stored krcost value, passing an empty string as default.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsDefaultKrCost : () -> String {
    override fun invoke() = UserSettings.settings.getString("krcost", "")!!
}
