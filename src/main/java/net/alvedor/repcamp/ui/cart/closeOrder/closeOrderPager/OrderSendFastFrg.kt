/*
 * Shows a full-screen dialog form where the user confirms the contact details of an order, then
 * uploads it. setupForm builds an optional business-card picture section, an account name row and
 * a contact section prefilled from order.contactInformation. Edits arrive through onValueChange
 * and onClickListener and are written straight into the shared order object. The toolbar's done
 * button saves the customer, contact and card image through CartController, then sendOrder uploads
 * and reports the outcome to delegate. performingAction keeps repeated taps from starting a second
 * save and upload.
 */
package net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormContactHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes

/**
 * order is mutated in place by the form handlers, so the caller's instance reflects every edit.
 * delegate is optional; with null, the outcome of the upload is not reported.
 */
class OrderSendFastFrg(val order: Order, val delegate: DidSendOrder? = null) : FormBuilder() {
    companion object {
        val TAG: String = "OrderSendFastFrg"
    }

    /**
     * didSendOrder(true) follows a successful upload; didSendOrder(false) follows a failed upload
     * that the user closed with Ok.
     */
    interface DidSendOrder {
        fun didSendOrder(shouldShowPdf: Boolean)
    }

    /**
     * nameRow, emailRow and telephoneRow are assigned in setupForm and kept so the
     * fill-with-account button can reload their values.
     */
    private var nameRow: FormRow? = null
    private var lastNameRow: FormRow? = null
    private var descriptionRow: FormRow? = null
    private var emailRow: FormRow? = null
    private var telephoneRow: FormRow? = null
    /**
     * Stays null unless the picture section is built, which needs both the media permission and a
     * camera.
     */
    private var imageRow: FormRow? = null

    /**
     * Each value is matched against row.tag in onClickListener and onValueChange, so values must
     * stay distinct.
     */
    private enum class Tags(val value: String) {
        ACCOUNT("account"),
        CONTACTS("contacts"),
        CONTACT("contact"),
        EMAIL("email"),
        TEL("tel"),
        FILL_WITH_ACCOUNT_INFO("fillWithAccountInfo"),
        CARD_PIC("Card_Pic")
    }

    /**
     * Set on the first done tap and cleared only in onAttach. A retry after a failed upload calls
     * sendOrder directly, so done stays blocked meanwhile.
     */
    private var performingAction = false
    /**
     * Last bitmap passed to updateImage; saved as the business card only when done is tapped.
     */
    private var cardImage: Bitmap? = null

    /**
     * Back press goes to shouldDismiss, which closes the dialog without saving or uploading.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        performingAction = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stretches the dialog window to fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        this.setToolbar()
    }

    private fun setToolbar() {
        this.binding.toolbar.title = this.getString(R.string.Contact_information)
        this.binding.toolbar.setNavigationOnClickListener {
            dialog?.dismiss()
        }
        this.binding.toolbar.inflateMenu(R.menu.ok_toolbar)
        // Tints the done icon with the font color so it matches the toolbar text.
        this.binding.toolbar.menu.findItem(R.id.done_btt).icon?.setTint(requireContext().getColor(R.color.fontColor))
        this.binding.toolbar.setOnMenuItemClickListener { item ->
            when(item?.itemId) {
                R.id.done_btt -> {
                    if(!performingAction) {
                        performingAction = true
                        // For a "various" customer the account name is editable, so the order's
                        // customer record is rewritten before the contact is saved.
                        this.order.customerInformation?.let { customerInformation ->
                            if (customerInformation.isVarious()) {
                                // Set customer information manually
                                CartController.sharedInstance().modifyOrderCustomer(this.order.id, customerInformation, null)
                            }
                        }
                        // Saves to the controller's currentOrderID rather than order.id. The !!
                        // throws if the order has no contact information.
                        CartController.sharedInstance().saveOrderContactInformation(CartController.sharedInstance().currentOrderID, this.order.contactInformation!!)
                        this.cardImage?.let {
                            CartController.sharedInstance().saveBusinessCard(it)
                        }
                        // The upload starts only after the customer, contact and card image saves
                        // have been issued.
                        this.sendOrder()
                    }
                }
                else -> {
                    // Do nothing
                }
            }
            // Every menu item is reported as handled, including ones the when ignores.
            return@setOnMenuItemClickListener true
        }
    }

    private fun sendOrder() {
        // The callback's saved flag picks the branch: success closes and reports true, failure
        // offers a retry.
        CartController.sharedInstance().uploadToServer { saved ->
            if(saved) {
                dialog?.dismiss()
                delegate?.didSendOrder(true)
            } else {
                // If the fragment is no longer attached, a failure is dropped: no alert and no
                // delegate call.
                val ctx = context ?: return@uploadToServer
                CustomAlertDialog(ctx).run {
                    setTitle(getString(R.string.Oops))
                    setMessage(getString(R.string.Order_not_uploaded))
                    setCancelable(false)
                    cancelButton(requireContext().getString(R.string.Ok)) {
                        this@OrderSendFastFrg.dialog?.dismiss()
                        this@OrderSendFastFrg.delegate?.didSendOrder(false)
                    }
                    // Retrying leaves the form open and calls sendOrder again, so each failure
                    // raises a new alert.
                    positiveButton(getString(R.string.Try_again)) {
                        sendOrder()
                    }
                    show()
                }
            }
        }
    }

    /**
     * A fresh FormManager is created on every call, so re-running after a contact is picked
     * replaces all sections instead of appending to them.
     */
    override fun setupForm() {
        super.setupForm()
        this.form = FormManager()
        val contact = this.order.contactInformation
        // The picture row needs both the Contact_Media_Create permission and a camera; the camera
        // is queried only when the permission is present.
        var shouldShowContactPic = LoginController.sharedInstance().hasPermissions(Permission.Contact_Media_Create)
        if (shouldShowContactPic) {
            shouldShowContactPic = requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        }

        if (shouldShowContactPic) {
            val section = this.form.formSection()
            imageRow = FormRow(
                tag = Tags.CARD_PIC.value,
                type = FormRowTypes.businessCardImage
            )
            section.addRow(imageRow)
            form.addFormSection(section)
        }

        // The name row is editable only when isVarious is true. With null customerInformation the
        // elvis gives false, so isEnabled = !false = true.
        this.form.formSection(getString(R.string.Account)).apply {
            val accountRow = FormRow(
                    tag = Tags.ACCOUNT.value,
                    title = getString(R.string.Name),
                    type = FormRowTypes.plainText,
                    required = true,
                    isEnabled = !(this@OrderSendFastFrg.order.customerInformation?.isVarious() ?: false))
            this@OrderSendFastFrg.order.customerInformation?.let {
                accountRow.rowValue = FormRowValueObject(value = it.mainName)
            }
            addRow(accountRow)
            form.addFormSection(this)
        }

        this.form.formSection(getString(R.string.Contact_information)).apply {
            // Throws if customerInformation is null. The picker row is added only when the user
            // may view contacts and the account has at least one.
            val accountContacts = AccountController.getAccountContactsArray(this@OrderSendFastFrg.order.customerGUID, this@OrderSendFastFrg.order.customerInformation!!.entityType, true)
            // Only add this row if we have any contacts in the account list
            if(LoginController.sharedInstance().hasPermissions(Permission.contact_View) && accountContacts.isNotEmpty()) {
                addRow(FormRow(
                        tag = Tags.CONTACTS.value,
                        title = getString(R.string.Select_contact),
                        type = FormRowTypes.customSelector
                        )
                )
            }

            this@OrderSendFastFrg.nameRow = FormRow(
                    tag = Tags.CONTACT.value,
                    title = getString(R.string.First_name),
                    type = FormRowTypes.plainText
            )
            // Rows are prefilled only with non-empty values; otherwise they start blank.
            if (contact != null && contact.getName().isNotEmpty()) {
                this@OrderSendFastFrg.nameRow?.rowValue = FormRowValueObject(value = contact.getName())
            }
            addRow(this@OrderSendFastFrg.nameRow)

            this@OrderSendFastFrg.emailRow = FormRow(
                    tag = Tags.EMAIL.value,
                    title = getString(R.string.Email),
                    type = FormRowTypes.email
            )
            // Only the first available email is shown, and edits write back to email1.
            if (contact != null && contact.getFirstAvailableEmail().isNotEmpty()) {
                this@OrderSendFastFrg.emailRow?.rowValue = FormRowValueObject(value = contact.getFirstAvailableEmail().first())
            }
            addRow(this@OrderSendFastFrg.emailRow)

            this@OrderSendFastFrg.telephoneRow = FormRow(
                    tag = Tags.TEL.value,
                    title = getString(R.string.Phone),
                    type = FormRowTypes.phone
            )
            if (contact != null && contact.getFirstAvailableTelephone().isNotEmpty()) {
                this@OrderSendFastFrg.telephoneRow?.rowValue = FormRowValueObject(value = contact.getFirstAvailableTelephone().first())
            }
            addRow(this@OrderSendFastFrg.telephoneRow)

            // A button row; its tap is handled by the FILL_WITH_ACCOUNT_INFO branch of
            // onClickListener.
            addRow(
                FormRow(
                    tag = Tags.FILL_WITH_ACCOUNT_INFO.value,
                    title = getString(R.string.Fill_with_account_info),
                    type = FormRowTypes.button,
                )
            )
            form.addFormSection(this)
        }
        // Renders the sections added above; it must run after every addFormSection call.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        when(row.tag) {
            Tags.CONTACTS.value -> {
                // The row and its positions are handed to the helper. The CONTACTS branch of
                // onValueChange expects a FormRowValueObject holding a ContactListItem.
                val helper = FormContactHelper(row.title, this.order.customerInformation, row, rowPosition, sectionPosition, this)
                val beginTransaction = parentFragmentManager.beginTransaction()
                helper.show(beginTransaction, FormUserHelper.TAG)
            }
            Tags.FILL_WITH_ACCOUNT_INFO.value -> {
                // Remove information
                this.order.contactInformation?.let { contact ->
                    contact.GUID = ""
                }
                // The name row takes the account's mainName. A null customer gives "".
                this.reloadRow(this.nameRow, FormRowValueObject(value = this.order.customerInformation?.mainName ?: ""))
                this.reloadRow(this.lastNameRow, FormRowValueObject(value = ""))

                val company = this.order.customerInformation
                // Email and phone are copied from the account's first available entries, or
                // blanked when the account has none or is null.
                this.reloadRow(this.emailRow, when(company?.getFirstAvailableEmail()?.isNotEmpty() ?: false) {
                    true -> FormRowValueObject(value = company!!.getFirstAvailableEmail().first())
                    else -> FormRowValueObject(value = "")
                })
                this.reloadRow(this.telephoneRow, when(company?.getFirstAvailableTelephone()?.isNotEmpty() ?: false) {
                    true -> FormRowValueObject(value = company!!.getFirstAvailableTelephone().first())
                    else -> FormRowValueObject(value = "")
                })
                this.reloadRow(this.descriptionRow, FormRowValueObject(value = ""))
            }
            Tags.CARD_PIC.value -> {
                showPictureDialog(sectionPosition)
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Null values are ignored, so clearing a field this way never reaches the order.
        if(newValue == null)
            return

        when(row.tag) {
            // Each manual edit of name, email or phone clears the contact GUID before writing the
            // field. A non-String value is stored as "", and with null contactInformation the edit
            // is dropped.
            Tags.CONTACT.value -> {
                this.order.contactInformation?.let { info ->
                    info.GUID = ""
                }
                this.order.contactInformation?.firstName = newValue as? String ?: ""
            }
            Tags.EMAIL.value -> {
                this.order.contactInformation?.let { info ->
                    info.GUID = ""
                }
                this.order.contactInformation?.email1 = newValue as? String ?: ""
            }
            Tags.TEL.value -> {
                this.order.contactInformation?.let { info ->
                    info.GUID = ""
                }
                this.order.contactInformation?.tel1 = newValue as? String ?: ""
            }
            Tags.CONTACTS.value -> {
                // The selected item's GUID is looked up. If find returns null, the order keeps its
                // current contact, but the form is still rebuilt.
                val value = (newValue as? FormRowValueObject?)?.value
                val contactListItem = value as? ContactListItem?
                contactListItem?.let { contact ->
                    ContactController.find(contact.GUID, true)?.let {
                        this.order.contactInformation = it
                        this.order.contactName = it.getName()
                    }
                }
                // Rebuilds every row so the prefilled values come from the newly chosen contact.
                setupForm()
            }
        }
    }

    override fun updateImage(bitmap: Bitmap?, uri: Uri?) {
        super.updateImage(bitmap, uri)
        // A null bitmap clears cardImage, so no business card is saved on done.
        this.cardImage = bitmap
        this.reloadRow(row = imageRow, value = FormRowValueObject(uri))
    }

    /**
     * Only closes the dialog; the order's in-memory edits stay on the shared order object.
     */
    private fun shouldDismiss() {
        dialog?.dismiss()
    }
}
