/*
 * Lists the kinds of settings entries, each carrying a distinct integer value from one to nine.
 */
package net.alvedor.repcamp.ui.settings

enum class SettingType constructor(val value: Int) {
    MainInfo(value = 1),
    Synchro(value = 2),
    Permissions(value = 3),
    Accounts(value = 4),
    Catalog(value = 5),
    Location(value = 6),
    CustomerService(value = 7),
    Support(value = 8),
    About(value = 9)
}
