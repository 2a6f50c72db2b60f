/*
 * Returns the stored "state_default" string from UserSettings.settings, with an empty string as
 * the lookup default.
 */
package net.alvedor.repcamp.domain.company

object UserSettingsDefaultState : () -> String {
    override operator fun invoke() = UserSettings.settings.getString("state_default", "")!!
}
