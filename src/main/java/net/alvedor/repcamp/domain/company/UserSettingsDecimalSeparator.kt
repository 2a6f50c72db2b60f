/*
 * Converts the stored decimal-point setting, whose default is ",", through CFSeparator.getValue.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.utils.CFSeparator

internal object UserSettingsDecimalSeparator: () -> CFSeparator {
    override operator fun invoke() =
        CFSeparator.getValue(UserSettings.settings.getString("user_settings_decimal_point", ",")!!)
}
