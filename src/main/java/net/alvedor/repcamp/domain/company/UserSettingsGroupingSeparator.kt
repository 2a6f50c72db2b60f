/*
 * Maps the stored "user_settings_thousand_point" string, which defaults to ".", to a CFSeparator
 * through CFSeparator.getValue.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.utils.CFSeparator

object UserSettingsGroupingSeparator : () -> CFSeparator {
    override operator fun invoke() =
            CFSeparator.getValue(UserSettings.settings.getString("user_settings_thousand_point", ".")!!)
}
