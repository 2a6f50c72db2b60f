/*
 * Builds the form for one comment line: an optional read-only row naming the parent line, a text
 * area for the comment, and a remove button for lines that already have an id. It works on new
 * OrderLine objects built in onViewCreated from the ones it was given. Each accepted text change
 * is handed to the listener, which keeps it until the host saves. Removal goes straight to
 * CartController and then asks the host to close. A back press on its own dialog only dismisses
 * it, with no callback.
 */
package net.alvedor.repcamp.ui.cart.comments

import android.app.Dialog
import android.os.Bundle
import android.view.View
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

class CartLineCommentForm(val myOrderLine: OrderLine, var myOrderLineParent: OrderLine? = null, private val listener: LineCommentInterface?) : FormBuilder() {
    companion object { val TAG = "CartLineCommentForm"}

    /**
     * Set in onViewCreated. Because it is lateinit, reading it before then throws.
     */
    private lateinit var orderLine: OrderLine
    private var orderLineParent: OrderLine? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    /**
     * Row tags let the click and value callbacks tell the rows apart.
     */
    private enum class Tags(val value:String){
        LINE("line"),
        NAME("name"),
        REMOVE("remove")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderLine = OrderLine(myOrderLine)
        myOrderLineParent?.let{ parentLine -> orderLineParent = OrderLine(parentLine) }
        binding.toolbar.visibility = View.GONE
    }

    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        // This section only exists when there is a parent. Its text is the parent's code and name
        // passed to separateTextBy with " - ".
        orderLineParent?.let {
            form.formSection().apply {
                addRow(FormRow(Tags.LINE.value,
                    FormRowTypes.plainText, getString(R.string.Related_line),
                    FormRowValueObject(null, it.code.separateTextBy(it.name, " - "))))
                form.addFormSection(this)
            }
        }


        form.formSection().apply {
            addRow(FormRow(Tags.NAME.value, FormRowTypes.textArea, getString(R.string.Comment),
                FormRowValueObject(null, orderLine.name)).apply {

                // The 250-character limit applies only to the alvedor integration, matching the
                // check in onValueChange.
                if(UserSettings.integrationType() == IntegrationType.alvedor)   footerInfo = "${getString(R.string.Maxim_charachters)}: 250"
            })
            form.addFormSection(this)
        }

        // The remove button only appears for a line that has a non-empty id; a new comment has
        // nothing to remove.
        if(orderLine.id.isNotEmpty()) {

            form.formSection("", true).apply {
                addRow(FormRow(Tags.REMOVE.value, FormRowTypes.button, getString(R.string.Remove), buttonColor = R.color.dynamicRed))
                form.addFormSection(this)
            }
        }

        // createForm runs after all sections are added, so the form is built from the full list.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        if(row.tag == Tags.REMOVE.value){

            // Removal happens at once, without waiting for the host's done item.
            CartController.sharedInstance().removeOrderLine(orderLine)
            listener?.shouldDismissDialog()
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Null values are ignored. A value that is not a String becomes an empty name.
        newValue?.also {

            if(row.tag == Tags.NAME.value) {

                val newName : String = newValue as? String ?: ""
                if(UserSettings.integrationType() == IntegrationType.alvedor) {

                    // For example, under the alvedor integration a 300-character entry is stored
                    // as its first 250 characters, an alert is shown, and the row is reloaded so
                    // the field shows the stored text. Other integrations have no limit.
                    if (newName.length <= 250) {

                        orderLine.name = newName
                    } else {

                        orderLine.name = newName.take(250)
                        GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), String.format(getString(R.string.Your_comment_is_too_long), "250"))
                        reloadRow(row, FormRowValueObject(null, orderLine.name))
                    }
                }else{

                    orderLine.name = newName
                }
                // Runs after every accepted change, including a truncated one, so the host always
                // holds the current name.
                listener?.shouldReloadCart(orderLine)
            }
        }
    }

    private fun shouldDismiss(){

        dialog?.dismiss()
    }

    /**
     * Implemented by the host dialog: it receives edited lines and close requests.
     */
    interface LineCommentInterface { fun shouldReloadCart(orderComment: OrderLine); fun shouldDismissDialog() }
}
