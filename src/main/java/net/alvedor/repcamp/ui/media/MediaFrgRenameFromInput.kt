/*
 * Callback that reads the dialog's input text when invoked and passes it to renameFile together
 * with the stored server GUID and the shouldShowOldName flag.
 */
package net.alvedor.repcamp.ui.media

import net.alvedor.repcamp.ui.customViews.CustomAlertDialog

internal class MediaFrgRenameFromInput(private val customAlertDialog: CustomAlertDialog, private val mediaFrg: MediaFrg, private val serverGUID: String, private val shouldShowOldName: Boolean) : () -> Unit {
    override fun invoke() {
        val name = customAlertDialog.input.text.toString()
        mediaFrg.renameFile(serverGUID, name, shouldShowOldName)
    }
}
