/*
 * Returns the fixed pattern HH:mm and ignores every stored setting.
 */
package net.alvedor.repcamp.domain.company

internal object UserSettingsDateFormatWithJustTime : () -> String {
    override operator fun invoke() = "HH:mm"
}
