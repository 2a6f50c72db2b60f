/*
 * Builds the pager page where the user enters or picks the contact person for the cart's current
 * order before moving forward. onViewCreated takes the current order from CartController and wires
 * the toolbar. setupForm builds the rows from the order's existing contact and the customer's
 * account contacts. onValueChange writes each edited field back into order.contactInformation, and
 * the toolbar's done item saves that contact and advances the pager. Picking a stored contact
 * replaces the order's contact and rebuilds the whole form, while manual edits and the
 * fill-from-account button blank the contact's GUID.
 */
package net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager

import android.os.Bundle
import android.view.View

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormContactHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes

/**
 * The listener is nullable, so back and forward navigation silently does nothing when no listener
 * is passed.
 */
class OrderReviewContactInfoFrg(val listener: FullScreenViewPagerListener?) : FormBuilder() {
    /**
     * Assigned in onViewCreated and read by setupForm, the toolbar handler and both form
     * callbacks.
     */
    private lateinit var order:Order
    /**
     * Row tags that onClickListener and onValueChange dispatch on, so each string must stay unique
     * among the rows of this form.
     */
    enum class Tags(val tag:String) {
        CONTACTS("contacts"),
        FIRSTNAME("firstName"),
        LAST_NAME("lastName"),
        EMAIL("email"),
        TEL("tel"),
        DESCRIPTION("desc"),
        FILL_WITH_ACCOUNT_INFO("fillWithAccountInfo")
    }
    /**
     * Kept so the fill-from-account button can reload these rows; setupForm replaces them with new
     * rows each time it runs.
     */
    private var nameRow:FormRow? = null
    private var lastNameRow:FormRow? = null
    private var emailRow:FormRow? = null
    private var telephoneRow:FormRow? = null
    private var descriptionRow:FormRow? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the cart has no current order.
        order = CartController.sharedInstance().getCurrentOrder()!!
        setToolbar()
    }

    private fun setToolbar(){
        binding.toolbar.title = getString(R.string.Contact_information)

        binding.toolbar.setNavigationOnClickListener {
            listener?.goBack()
        }

        binding.toolbar.inflateMenu(R.menu.ok_toolbar)
        // Tints the done icon with the font colour; the safe call skips the tint when the menu
        // item has no icon.
        binding.toolbar.menu.findItem(R.id.done_btt).icon?.setTint(requireContext().getColor(R.color.fontColor))
        binding.toolbar.setOnMenuItemClickListener { item ->
            if (item?.itemId == R.id.done_btt) {
                // Saves only when a contact object exists and its first name is non-empty, so a
                // contact with firstName "" shows the error toast and the page stays put. With no
                // contact object the field setters in onValueChange do nothing, so only picking a
                // stored contact can make this pass.
                if(order.contactInformation != null && (order.contactInformation?.firstName?.length ?: 0) > 0){
                    CartController.sharedInstance().saveOrderContactInformation(CartController.sharedInstance().currentOrderID, order.contactInformation!!)
                    listener?.goForward()
                } else {
                    CustomToast.make(requireContext(), getString(R.string.name_cant_be_empty), isError = true)
                }
            }
            // Reports every menu click as handled, including items other than done.
            true
        }
    }


    override fun setupForm() {
        super.setupForm()
        // A fresh FormManager drops the previous sections, since setupForm runs again after a
        // contact is picked.
        form = FormManager()
        val existingContact:Contact? = order.contactInformation
        val customerGUID = order.customerGUID
        // Throws if the order has no customer information.
        val entityType = order.customerInformation!!.entityType
        val contacts = AccountController.getAccountContactsArray(customerGUID, entityType, true)
        // The contact picker section appears only when the user may view contacts and the account
        // has at least one contact.
        if(LoginController.sharedInstance().hasPermissions(Permission.contact_View) && contacts.isNotEmpty()) {
            val contactsSection = form.formSection(getString(R.string.Contacts))
            contactsSection.addRow(FormRow(Tags.CONTACTS.tag, FormRowTypes.customSelector, getString(R.string.Select_contact)))
            form.addFormSection(contactsSection)
        }

        val mainSection = form.formSection(getString(R.string.Contact))
        nameRow = FormRow(Tags.FIRSTNAME.tag, FormRowTypes.plainText, getString(R.string.First_name))

        // Rows are prefilled only with non-empty values, so empty fields keep their default state.
        if(existingContact != null && existingContact.firstName.length > 0){
            nameRow?.setRowValue(FormRowValueObject(null, existingContact.firstName))
        }
        mainSection.addRow(nameRow)

        lastNameRow = FormRow(Tags.LAST_NAME.tag, FormRowTypes.plainText, getString(R.string.Lastname))
        if(existingContact != null && existingContact.lastName.length > 0)
        { lastNameRow?.setRowValue(FormRowValueObject(null, existingContact.lastName)) }
        mainSection.addRow(lastNameRow)

        form.addFormSection(mainSection)
        val aditionalInfoSection = form.formSection(getString(R.string.Aditional_info_optional))
        emailRow = FormRow(Tags.EMAIL.tag, FormRowTypes.email, getString(R.string.Email))
        // Uses the first entry of the list returned by getFirstAvailableEmail; the telephone row
        // below follows the same pattern.
        if(existingContact != null && existingContact.getFirstAvailableEmail().isNotEmpty())
        { emailRow?.setRowValue(FormRowValueObject(null, existingContact.getFirstAvailableEmail().first())) }
        aditionalInfoSection.addRow(emailRow)
        telephoneRow = FormRow(Tags.TEL.tag, FormRowTypes.phone, getString(R.string.Phone))
        if(existingContact != null && existingContact.getFirstAvailableTelephone().isNotEmpty())
        { telephoneRow?.setRowValue(FormRowValueObject(null, existingContact.getFirstAvailableTelephone().first())) }
        aditionalInfoSection.addRow(telephoneRow)
        descriptionRow = FormRow(Tags.DESCRIPTION.tag, FormRowTypes.plainText, getString(R.string.Job_description))
        if(existingContact != null && existingContact.description.length > 0)
        { descriptionRow?.setRowValue(FormRowValueObject(null, existingContact.description)) }
        aditionalInfoSection.addRow(descriptionRow)

        // A button row with no value; its tap is handled in onClickListener.
        aditionalInfoSection.addRow(FormRow(Tags.FILL_WITH_ACCOUNT_INFO.tag, FormRowTypes.button, getString(R.string.Fill_with_account_info)))
        form.addFormSection(aditionalInfoSection)

        // Renders the sections assembled above.
        createForm()
    }

    override fun onClickListener(formRow: FormRow, position: Int, sectionPosition: Int) {
        super.onClickListener(formRow, position, sectionPosition)
        when (formRow.tag){
            Tags.CONTACTS.tag -> {
                // The helper receives the row, its positions and this fragment; the CONTACTS
                // branch of onValueChange handles a ContactListItem value.
                val helper = FormContactHelper(
                    formRow.title,
                    order.customerInformation,
                    formRow,
                    position,
                    sectionPosition,
                    this
                )
                helper.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            } Tags.FILL_WITH_ACCOUNT_INFO.tag -> {
                // Overwrites the visible rows with account data. The name becomes the customer's
                // mainName, last name and description are cleared, and email and phone take the
                // first available value or "" when there is none or no customer information.
                order.contactInformation?.GUID = ""
                reloadRow(nameRow, FormRowValueObject(null, order.customerInformation?.mainName ?: ""))
                reloadRow(lastNameRow, FormRowValueObject(null, ""))
                reloadRow(emailRow, FormRowValueObject(null, if (order.customerInformation == null) "" else if(order.customerInformation!!.getFirstAvailableEmail().isNotEmpty()) order.customerInformation!!.getFirstAvailableEmail().first() else ""))
                reloadRow(telephoneRow, FormRowValueObject(null, if (order.customerInformation == null) "" else if(order.customerInformation!!.getFirstAvailableTelephone().isNotEmpty()) order.customerInformation!!.getFirstAvailableTelephone().first() else ""))
                reloadRow(descriptionRow, FormRowValueObject(null, ""))
            }
        }
    }

    override fun onValueChange(formRow: FormRow, value: Any?, position: Int, sectionPosition: Int) {
        super.onValueChange(formRow, value, position, sectionPosition)
        // A null value leaves the order untouched.
        if (value == null)return
        when (formRow.tag) {
            Tags.FIRSTNAME.tag -> {
                // Every manual edit blanks the GUID before storing the field; a non-string value
                // is stored as "".
                order.contactInformation?.GUID = ""
                order.contactInformation?.firstName = value as? String ?: ""
            }
            Tags.LAST_NAME.tag -> {
                order.contactInformation?.GUID = ""
                order.contactInformation?.lastName = value as? String ?: ""
            }
            Tags.EMAIL.tag -> {
                order.contactInformation?.GUID = ""
                order.contactInformation?.email1 = value as? String ?: ""
            }
            Tags.TEL.tag -> {
                order.contactInformation?.GUID = ""
                order.contactInformation?.tel1 = value as? String ?: ""
            }
            Tags.DESCRIPTION.tag -> {
                order.contactInformation?.GUID = ""
                order.contactInformation?.description = value as? String ?: ""
            }
            Tags.CONTACTS.tag -> {
                (value as? FormRowValueObject)?.value.let {
                    val selectedContact = (it as? ContactListItem)
                    if (selectedContact != null){
                        // When find returns null the order keeps its previous contact.
                        ContactController.find(selectedContact.GUID, true)?.let {contactObject ->
                            order.contactInformation = contactObject
                            order.contactName = contactObject.getName()
                        }
                    }
                    // Rebuilding the form refills the rows from the newly assigned
                    // order.contactInformation.
                    setupForm()
                }
            }
        }
    }

}
