/*
 * Returns the stored category_code value, passing an empty string as default.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsDefaultCategoryCode : () -> String {
    override fun invoke() = UserSettings.settings.getString("category_code", "")!!
}
