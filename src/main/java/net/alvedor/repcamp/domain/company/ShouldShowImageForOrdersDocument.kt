/*
 * Returns the user_settings_show_image_doc_orders integer from UserSettings.settings, with 0 as
 * the default.
 */
package net.alvedor.repcamp.domain.company

internal object ShouldShowImageForOrdersDocument : () -> Int {
	override fun invoke(): Int {
		return UserSettings.settings.getInt("user_settings_show_image_doc_orders", 0)
	}

}
