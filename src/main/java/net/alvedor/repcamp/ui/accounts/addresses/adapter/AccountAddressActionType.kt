/*
 * Defines the four kinds of action a tap on an address row reports.
 */
package net.alvedor.repcamp.ui.accounts.addresses.adapter

enum class AccountAddressActionType {
    call, email, update, edit
}
