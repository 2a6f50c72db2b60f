/*
 * Handles the result of a contact save: on success it asks the form's listener to reload, and on
 * failure it shows an error toast about the image upload.
 */
package net.alvedor.repcamp.ui.contacts.form

import kotlin.jvm.internal.Ref
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

private class SaveContactCallback(private val form: ContactForm, private val updateItem: Ref.ObjectRef<Contact?>) : Function2<Boolean, String, Unit> {
    override fun invoke(status: Boolean, error: String) {
            if (status) {
                // The reference is read at call time, so a contact assigned to it after
                // construction is the one passed on.
                form.listener?.shouldReload(updateItem.element)
            } else
                CustomToast.make(form.requireContext(), form.getString(R.string.Couldnt_upload_image), isError = true)
    }
}
