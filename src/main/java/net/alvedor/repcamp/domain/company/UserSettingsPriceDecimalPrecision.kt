/*
 * Returns the stored price decimal precision, which is 0 when unset.
 */
package net.alvedor.repcamp.domain.company

val UserSettingsPriceDecimalPrecision: () -> Int = {
    UserSettings.settings.getInt("user_settings_decimal_precision", 0)
}
