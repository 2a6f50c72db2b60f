/*
 * Callback for reporting a change to an ItemsToCopy's checked state.
 */
package net.alvedor.repcamp.ui.accounts.copyorder

interface CopyOrderOnSelectListener {

    fun onCheckChanged(item: ItemsToCopy)

}
