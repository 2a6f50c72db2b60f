/*
 * Returns the stored activity_code value, passing an empty string as default.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsDefaultActivityCode : () -> String {
    override fun invoke() = UserSettings.settings.getString("activity_code", "")!!
}
