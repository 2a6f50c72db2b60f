/*
 * Names the kinds of record a custom selector row can pick from.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

enum class FormRowCustomSelectorType {

    auxiliaries,
    users,
    contacts,
    accounts,
    products,
    countries,
    regions
}
