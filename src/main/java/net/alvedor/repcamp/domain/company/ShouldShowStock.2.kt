package net.alvedor.repcamp.domain.company

internal object ShouldShowStock: () -> Boolean {
  /**
   * Unset means shown; any stored value other than 1 means hidden.
   */
  override fun invoke() = UserSettings.settings.getInt("user_settings_show_stock", 1) == 1
}
