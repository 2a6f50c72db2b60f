/*
 * Callback that reads the dialog's input text when invoked and passes it unchanged to the
 * fragment's renameFileAfterAdd.
 */
package net.alvedor.repcamp.ui.media

import net.alvedor.repcamp.ui.customViews.CustomAlertDialog

internal class MediaFrgAddFolderFromInput(private val customAlertDialog: CustomAlertDialog, private val mediaFrg: MediaFrg): () ->  Unit {
    override fun invoke() {
        val name = customAlertDialog.input.text.toString()
        mediaFrg.renameFileAfterAdd(name)
    }
}
