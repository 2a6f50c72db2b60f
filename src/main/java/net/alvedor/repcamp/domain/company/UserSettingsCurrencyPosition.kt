/*
 * Maps the stored position setting to a side: "L", which is also passed as the default, gives
 * left, and any other value gives right.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.utils.CFCurrencyPosition

internal object UserSettingsCurrencyPosition : () -> CFCurrencyPosition {
    override fun invoke(): CFCurrencyPosition {
        return if (UserSettings.settings.getString("user_settings_position", "L")!! == "L")
            CFCurrencyPosition.left else CFCurrencyPosition.right
    }
}
