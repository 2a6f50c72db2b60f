/*
 * Reads the integer user setting stored under the order-document tax key, passing 1 as the default
 * to getInt.
 */
package net.alvedor.repcamp.domain.company

internal object ShouldShowTaxForOrdersDocument: () -> Int {
  override fun invoke() = UserSettings.settings.getInt("user_settings_show_tax_doc_orders", 1)
}
