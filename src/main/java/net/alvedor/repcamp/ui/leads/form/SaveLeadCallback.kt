/*
 * Handles a save result. On success it asks the form's listener to reload with null; on failure it
 * shows an image-upload error toast, and the message is ignored.
 */
package net.alvedor.repcamp.ui.leads.form

import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

internal class SaveLeadCallback(private val form: LeadForm) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        if (success) {
            form.listener?.shouldReload(null)
        } else {
            CustomToast.make(form.requireContext(), form.getString(R.string.Couldnt_upload_image), isError = true)
        }
    }
}
