/*
 * Returns the stored user language setting, with "en" as the default.
 */
package net.alvedor.repcamp.domain.company

internal object LanguageProvider : () -> String {
    override fun invoke(): String = UserSettings.settings.getString("user_settings_language", "en")!!
}
