/*
 * Maps integer codes to three stock-visibility modes. Its companion can also be called like a
 * function to read the user's own stock setting.
 */
package net.alvedor.repcamp.domain.company

enum class ShouldShowStock(val value: Int) {
    no(0),
    yes(1),
    checkUserPermission(2);

    companion object : () -> Boolean {
        /**
         * ShouldShowStock() is true when the setting equals 1, with 1 passed as the default for an
         * unset key.
         */
        override fun invoke() = UserSettings.settings.getInt("user_settings_show_stock", 1) == 1

        fun getValue(value: Int): ShouldShowStock {
            for (stock in ShouldShowStock.values()) {
                if (stock.value == value)
                    return stock
            }
            // An unmatched code, such as 7, falls back to checkUserPermission.
            return checkUserPermission
        }
    }
}
