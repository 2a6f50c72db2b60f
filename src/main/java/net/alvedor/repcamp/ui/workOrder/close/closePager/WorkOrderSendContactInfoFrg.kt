/*
 * Shows a pager page that collects contact details for closing the current work order and writes
 * every edit straight into that order. onViewCreated loads the current complete work order and
 * sets up the toolbar. setupForm reads that work order, so it must run after this assignment or
 * the lateinit access throws. It builds an optional pack-hours section, an optional contact picker
 * and the name and extra-info rows, each prefilled from contactInformation. onValueChange copies
 * edits back into the work order, and picking a saved contact replaces contactInformation and
 * rebuilds the whole form. The toolbar's done action saves the contact information and advances
 * the pager only when a first name exists.
 */
package net.alvedor.repcamp.ui.workOrder.close.closePager

import android.os.Bundle
import android.view.View
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.PackHour
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.WorkOrder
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
 * The listener drives pager navigation; when it is null, back and done still run but do not move
 * the pager.
 */
class WorkOrderSendContactInfoFrg(val listener: FullScreenViewPagerListener?) : FormBuilder() {


    /**
     * These row fields are reassigned on every setupForm call, so they always refer to the latest
     * rebuilt form.
     */
    private var nameRow: FormRow? = null
    private var lastNameRow: FormRow? = null
    private var emailRow: FormRow? = null
    private var telephoneRow: FormRow? = null
    private var descriptionRow: FormRow? = null

    private lateinit var workOrder: WorkOrder

    /**
     * Row tags are the only link between the rows built in setupForm and the branches in
     * onClickListener and onValueChange, so each tag must stay unique.
     */
    enum class Tags(val tag: String) {
        PACK_HOURS("pack_hours"),
        CONTACTS("contacts"),
        FIRSTNAME("firstName"),
        LAST_NAME("lastName"),
        EMAIL("email"),
        TEL("tel"),
        DESCRIPTION("desc"),
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws a NullPointerException if no current complete bulletin exists when the
        // view is created.
        workOrder = WorkOrderController.sharedInstance().getCurrentBulletinComplete()!!
        setToolbar()
    }

    private fun setToolbar() {
        binding.toolbar.title = getString(R.string.Contact_information)

        binding.toolbar.setNavigationOnClickListener {
            listener?.goBack()
        }

        binding.toolbar.inflateMenu(R.menu.ok_toolbar)
        binding.toolbar.menu.findItem(R.id.done_btt).icon?.setTint(
            requireContext().getColor(
                R.color.fontColor
            )
        )

        binding.toolbar.setOnMenuItemClickListener {
            when (it?.itemId) {
                R.id.done_btt -> {
                    // A null contactInformation or first name counts as length 0 and shows the
                    // error toast; a name of only spaces still passes this check.
                    if ((workOrder.contactInformation?.firstName?.length ?: 0) > 0) {
                        // Saves under the controller's currentBulletinID rather than an ID read
                        // from workOrder.
                        WorkOrderController.sharedInstance().saveServiceContactInformation(WorkOrderController.sharedInstance().currentBulletinID, workOrder.contactInformation!!)

                        listener?.goForward()
                    } else {
                        CustomToast.make(requireContext(), getString(R.string.name_cant_be_empty), isError = true)
                    }
                }
            }
            // Returning true marks every menu click as handled, including ids other than done_btt.
            true
        }
    }

    override fun setupForm() {
        super.setupForm()
        // A fresh FormManager on each call keeps a rebuild triggered by a contact selection from
        // appending duplicate sections.
        form = FormManager()

        val contactInformation = workOrder.contactInformation
        val packHoursList = (AccountController.getHoursPack(workOrder.customerGUID))

        // The pack section appears only when the customer has packs; the "*" entry is put first so
        // the selector can express "no pack".
        if (!packHoursList.isEmpty()) {
            // "*" marks the "none selected" entry
            val noneOption = PackHour()
            noneOption.subject = getString(R.string.None_selected)
            noneOption.code = "*"
            packHoursList.add(0, noneOption)


            val form = this.form.formSection(
                this.getString(R.string.Pack_hours)
            )

            val packSelectorRow = FormRow(
                Tags.PACK_HOURS.tag,
                FormRowTypes.customSelector,
                this.getString(R.string.Select_pack),
                spinnerArray = ArrayList(packHoursList.map { FormRowValueObject(it.code, it.subject) }))

            // If no pack matches hoursPackGUID (for example an empty GUID), the "*" none entry is
            // preselected instead.
            val selectedPack =
                AccountController.findPackHoursByGUID(
                    workOrder.customerGUID,
                    workOrder.hoursPackGUID
                )
            if (selectedPack != null) {
                packSelectorRow.rowValue = FormRowValueObject(selectedPack.code, selectedPack.subject)
            } else {
                packSelectorRow.rowValue = FormRowValueObject(noneOption.code, noneOption.subject)
            }

            form.addRow(packSelectorRow)

            this.form.addFormSection(form)
        }

        // The !! throws if the work order has no customerInformation.
        val contacts = AccountController.getAccountContactsArray(workOrder.customerGUID, workOrder.customerInformation!!.entityType, true)

        // The contact picker is added only when the user has contact_View permission and the
        // customer has at least one contact.
        if (LoginController.sharedInstance().hasPermissions(Permission.contact_View) && contacts.isNotEmpty()) {
            val contactsSelect = form.formSection(
                this.getString(R.string.Contacts)
            )

            contactsSelect.addRow(FormRow(
                Tags.CONTACTS.tag,
                FormRowTypes.customSelector,
                this.getString(R.string.Select_contact)))

            form.addFormSection(contactsSelect)
        }

        val mainSection = form.formSection(
            this.getString(R.string.Contact)
        )

        nameRow = FormRow(
            Tags.FIRSTNAME.tag,
            FormRowTypes.plainText,
            this.getString(R.string.First_name)
        )
        // Comparing with true treats a null contactInformation or null name as empty, so the row
        // stays blank.
        if (contactInformation?.firstName?.isNotEmpty() == true) {
            nameRow?.rowValue = FormRowValueObject(null, contactInformation.firstName)
        }
        mainSection.addRow(nameRow)

        lastNameRow = FormRow(
            Tags.LAST_NAME.tag,
            FormRowTypes.plainText,
            this.getString(R.string.Lastname)
        )
        if (contactInformation?.lastName?.isNotEmpty() == true) {
            lastNameRow?.rowValue = FormRowValueObject(null, contactInformation.lastName)
        }
        mainSection.addRow(lastNameRow)

        form.addFormSection(mainSection)

        val extraInfo = form.formSection(
            this.getString(R.string.Aditional_info_optional)
        )

        emailRow = FormRow(
            Tags.EMAIL.tag,
            FormRowTypes.email,
            this.getString(R.string.Email)
        )
        // The email and phone rows are prefilled only when the matching getter returns a non-empty
        // value.
        if (!contactInformation?.getFirstAvailableEmail().isNullOrEmpty()) {
            emailRow?.rowValue = FormRowValueObject(null, contactInformation?.getFirstAvailableEmail()?.first() ?: "")
        }
        extraInfo.addRow(emailRow)

        telephoneRow = FormRow(
            Tags.TEL.tag,
            FormRowTypes.phone,
            this.getString(R.string.Phone)
        )
        if (!contactInformation?.getFirstAvailableTelephone().isNullOrEmpty()) {
            telephoneRow?.rowValue = FormRowValueObject(null, contactInformation?.getFirstAvailableTelephone()?.first() ?: "")
        }
        extraInfo.addRow(telephoneRow)

        descriptionRow = FormRow(
            Tags.DESCRIPTION.tag,
            FormRowTypes.plainText,
            this.getString(R.string.Job_description)
        )
        if (contactInformation?.description?.isNotEmpty() == true) {
            descriptionRow?.rowValue = FormRowValueObject(null, contactInformation.description)
        }
        extraInfo.addRow(descriptionRow)

        form.addFormSection(extraInfo)

        // Renders the sections that were just assembled into form.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        when (row.tag) {
            // Pack hours uses the built-in selector dialog. The contact picker gets this fragment
            // passed in and is shown with FormUserHelper's tag.
            Tags.PACK_HOURS.tag, Tags.CONTACTS.tag -> {
                if (row.tag == Tags.PACK_HOURS.tag) {
                    openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
                } else {
                    val contactSelector = FormContactHelper(row.title, workOrder.customerInformation, row, rowPosition, sectionPosition, this)
                    contactSelector.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
                }
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        // Null values are ignored, so no field in the work order is ever set to null from here.
        if (newValue == null) return

        when (row.tag) {
            Tags.PACK_HOURS.tag -> {
                val newSelector = (newValue as? FormRowValueObject)
                val selectedItem = (newSelector?.value as? String) ?: ""
                // The value is the pack code. Choosing the "*" entry, a non-string value or a code
                // with no matching pack all leave hoursPackGUID as "".
                if (selectedItem != "*") {
                    val hoursPack =
                        AccountController.findPackHoursByCode(workOrder.customerGUID, selectedItem)
                    if (hoursPack != null) {
                        workOrder.hoursPackGUID = hoursPack.GUID
                    } else {
                        workOrder.hoursPackGUID = ""
                    }
                } else {
                    workOrder.hoursPackGUID = ""
                }

                // Refreshes only this row to display the new selection, without rebuilding the
                // form.
                reloadRow(row, (newValue as? FormRowValueObject))
            }
            Tags.FIRSTNAME.tag -> {
                // Each manual edit blanks the GUID. These edits are silently dropped when
                // contactInformation is null.
                workOrder.contactInformation?.GUID = ""
                workOrder.contactInformation?.firstName = (newValue as? String) ?: ""
            }
            Tags.LAST_NAME.tag -> {
                workOrder.contactInformation?.GUID = ""
                workOrder.contactInformation?.lastName = (newValue as? String) ?: ""
            }
            Tags.EMAIL.tag -> {
                workOrder.contactInformation?.GUID = ""
                workOrder.contactInformation?.email1 = (newValue as? String) ?: ""
            }
            Tags.TEL.tag -> {
                workOrder.contactInformation?.GUID = ""
                workOrder.contactInformation?.tel1 = (newValue as? String) ?: ""
            }
            Tags.DESCRIPTION.tag -> {
                workOrder.contactInformation?.GUID = ""
                workOrder.contactInformation?.description = (newValue as? String) ?: ""
            }
            // The selector value is expected to be a ContactListItem, and its GUID is looked up
            // through ContactController.
            Tags.CONTACTS.tag -> {
                val selector = newValue as? FormRowValueObject
                val selectedWorker = selector?.value as? ContactListItem
                if (selectedWorker != null) {
                    val contact = ContactController.find(selectedWorker.GUID, true)
                    // If the lookup fails, the existing contact information is kept, but the form
                    // is still rebuilt.
                    if (contact != null) {
                        workOrder.contactInformation = contact
                    }
                }
                // Rebuilding replaces every row so the name, email, phone and description reflect
                // the newly chosen contact.
                setupForm()
            }
        }
    }
}
