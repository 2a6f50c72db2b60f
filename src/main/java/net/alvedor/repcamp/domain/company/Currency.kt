/*
 * Reads the currency string kept in user settings under "user_settings_currency".
 */
package net.alvedor.repcamp.domain.company

val currency: String
    get() = UserSettings.settings.getString("user_settings_currency", "")!!
