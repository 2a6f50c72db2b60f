/*
 * Appends " HH:mm" to the stored date pattern, giving for example dd.MM.yyyy HH:mm.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsDateFormatWithTime : () -> String {
    override operator fun invoke() =
        UserSettings.settings.getString("user_settings_date_format", "dd.MM.yyyy")!! + " HH:mm"
}
