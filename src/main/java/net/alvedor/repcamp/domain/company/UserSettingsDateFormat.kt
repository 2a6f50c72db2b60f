/*
 * Returns the stored date pattern, passing dd.MM.yyyy as its default.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsDateFormat : () -> String {
    override fun invoke() =
        UserSettings.settings.getString("user_settings_date_format", "dd.MM.yyyy")!!
}
