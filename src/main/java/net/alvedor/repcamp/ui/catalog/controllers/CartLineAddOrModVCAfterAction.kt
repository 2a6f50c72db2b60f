/*
 * Lists three constants, dismiss, popToRoot and pop, which carry no extra data.
 */
package net.alvedor.repcamp.ui.catalog.controllers

enum class CartLineAddOrModVCAfterAction {

    dismiss,
    popToRoot,
    pop
}
