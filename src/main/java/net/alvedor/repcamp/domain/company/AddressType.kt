/*
 * Kinds of address, each carrying the string key it is stored under.
 */
package net.alvedor.repcamp.domain.company

enum class AddressType(val value: String) {
    payment("paymentAddress"),
    action("actionAddress"),
    shipping("shippingAddress"),
    visiting("visitingAddress")
}
