/*
 * Reads the currency decimal precision from user settings, defaulting to 2 places.
 */
package net.alvedor.repcamp.domain.company

val currencyDecimalPrecision: Int
    get() = UserSettings.settings.getInt("user_settings_precision", 2)
