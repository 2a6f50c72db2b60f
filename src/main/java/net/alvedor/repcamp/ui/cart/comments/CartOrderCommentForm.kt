/*
 * Shows an order comment editor as a dialog whose form holds one text area filled with the current
 * comment, plus a Remove button when that comment is not empty. Each non-null edit of the text
 * area is stored in comments and passed to the listener at once. Tapping Remove hands clearing and
 * closing to the listener. The toolbar is hidden, and back press dismisses the dialog.
 */
package net.alvedor.repcamp.ui.cart.comments

import android.app.Dialog
import android.os.Bundle
import android.view.View
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes

class CartOrderCommentForm(
    var comments: String,
    val listener: OrderCommentInterface?): FormBuilder() {
    /**
     * Back press closes the dialog through shouldDismiss; edits were already forwarded as they
     * happened, so closing sends nothing extra.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme){
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = binding.toolbar
        toolbar.visibility = View.GONE
    }

    override fun setupForm() {
        super.setupForm()

        form = FormManager()
        // The existing comment is passed as displayText with a null value, so the text area opens
        // showing it.
        var section: FormSection = form.formSection()
        section.addRow(FormRow(
            Tags.ORDERCOMMENT.value,
            FormRowTypes.textArea,
            getString(R.string.Comment),
            FormRowValueObject(value = null, displayText = comments)))

        form.addFormSection(section)

        // Remove only appears for an existing comment; with an empty string the form has just the
        // text area section.
        if(comments.isNotEmpty()){
            section = form.formSection("", true)
            section.addRow(FormRow(
                Tags.REMOVE.value,
                FormRowTypes.button,
                getString(R.string.Remove),
                buttonColor = R.color.dynamicRed))

            form.addFormSection(section)
        }



        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        clearFocus()
        // Only the Remove row reaches the listener here; clicks on other rows just clear focus.
        if(row.tag == Tags.REMOVE.value){
            listener?.shouldSetInternCommentAsEmptyAndDismissDialog()
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Null changes are ignored and the last stored comment stays. A non-string value becomes
        // an empty comment, and each accepted change reaches the listener rather than only a final
        // value.
        if(newValue != null){
            if (row.tag == Tags.ORDERCOMMENT.value) {
                comments = newValue as? String ?: ""
                listener?.shouldUpdateInternComment(comments)
            }
        }
    }

    private fun shouldDismiss(){
        this.dialog?.dismiss()
    }


    interface OrderCommentInterface{
        fun shouldUpdateInternComment(comments: String)
        fun shouldSetInternCommentAsEmptyAndDismissDialog()
    }

    /**
     * Rows are matched by these strings in both handlers, so each value must stay unique within
     * the form.
     */
    private enum class Tags(val value: String) {
        ORDERCOMMENT("ordercomment"),
        REMOVE("remove")
    }


    companion object{
        val TAG = CartOrderCommentForm::class.java.simpleName
    }
}
