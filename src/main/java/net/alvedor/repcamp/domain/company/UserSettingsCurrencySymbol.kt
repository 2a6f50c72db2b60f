/*
 * Returns the stored currency symbol, passing "$" as its default.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsCurrencySymbol: () -> String {
    override operator fun invoke() =
        UserSettings.settings.getString("user_settings_symbol", "$")!!
}
