/*
 * Returns the stored quantity decimal precision, which is 0 when unset.
 */
package net.alvedor.repcamp.domain.company

val UserSettingsQuantityDecimalPrecision: () -> Int = {
    UserSettings.settings.getInt("user_settings_quantity_precision", 0)
}
