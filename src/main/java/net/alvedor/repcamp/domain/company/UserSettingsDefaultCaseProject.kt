/*
 * Returns the stored caseproject_default value, passing an empty string as default.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsDefaultCaseProject : () -> String {
    override fun invoke() = UserSettings.settings.getString("caseproject_default", "")!!
}
