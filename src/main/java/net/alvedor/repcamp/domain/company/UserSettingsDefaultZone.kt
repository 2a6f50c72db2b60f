/*
 * Returns the stored "zone" string from UserSettings.settings, passing an empty string as the
 * default.
 */
package net.alvedor.repcamp.domain.company

object UserSettingsDefaultZone : () -> String {
    override fun invoke() = UserSettings.settings.getString("zone", "")!!
}
