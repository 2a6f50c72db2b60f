/*
 * Returns the stored country_default value, passing an empty string as default.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsDefaultCountry : () -> String {
    override fun invoke() = UserSettings.settings.getString("country_default", "")!!
}
