/*
 * Reads the integer user setting stored under the quote-document image key, passing 0 as the
 * default to getInt.
 */
package net.alvedor.repcamp.domain.company

internal object ShouldShowImageForQuotesDocument: () -> Int {
  override fun invoke() = UserSettings.settings.getInt("user_settings_show_image_doc_quotes", 0)
}
