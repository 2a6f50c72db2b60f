/*
 * Shows a form dialog for linking a contact to an account, or editing that link, with rows for the
 * contact name, position, department and assigned date, plus a remove button in edit mode.
 * setupForm builds the rows through FormManager, and onValueChange writes each edit straight into
 * contactRel and marks the form as changed. The toolbar save runs a length check, creates the
 * contact if it is not stored yet, and then updates or creates the relation. notifyServer then
 * uploads the optional card image and pushes the contact through SyncOnDemandController, closing
 * the dialog and telling the listener when the push returns. Back presses go through
 * shouldDismiss, which asks for confirmation once anything has changed.
 */
package net.alvedor.repcamp.ui.accounts.contacts

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import java.util.Date
import net.alvedor.repcamp.R
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactsRel
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.FormRowLengthCheck
import net.alvedor.repcamp.utils.FormRowsLength
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * contactRel is edited in place by the form and then saved. A non-null contact with no stored copy
 * is created on save, using repsGUIDs. cardImage is uploaded as the contact's avatar. inEditMode
 * controls whether the department is preselected and whether the remove section is shown.
 * pagerListener, when set, changes what the toolbar navigation button does.
 */
class AccountContactRelationForm(
    var contactRel: ContactsRel,
    var contact: Contact? = null,
    var cardImage: Bitmap? = null,
    var repsGUIDs: ArrayList<String> = arrayListOf(),
    val inEditMode: Boolean = false,
    val listener: AccountRelationFormInterface?,
    val pagerListener: FullScreenViewPagerListener?
) : FormBuilder() {

    companion object {
        val TAG = "AccountContactRelationForm"
    }

    //region Form Tags
    private enum class Tags(val value: String) {
        CONTACT("contact"),
        RELATIONSHIP("relationship"),
        DEPARTMENT("department"),
        ASSIGNED("assigned"),
        REMOVE("remove")
    }

    //endregion
    interface AccountRelationFormInterface {
        fun loadAccountRelationDetailData()
    }

    /**
     * Set at the start of a save and reset only in onAttach, so further save taps in the same
     * attachment do nothing.
     */
    private var performingAction = false
    /**
     * Set by any value change and read by shouldDismiss to decide whether to ask before closing.
     */
    private var somethingHasChanged = false

    //region Form Functions
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overrides back handling so the system back button goes through the unsaved-changes check
        // instead of closing at once.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both flags are reset on attach so a reused fragment instance does not carry over an old
        // edit or save state.
        somethingHasChanged = false
        performingAction = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar()
    }

    //region Toolbar
    private fun setToolbar() {
        binding.toolbar.apply {
            menu.clear()
            inflateMenu(R.menu.form_menu)
            title = getString(R.string.Link_to_account)
            // With a pager this goes back to page 0 instead of closing; either way it skips the
            // shouldDismiss confirmation.
            setNavigationOnClickListener {
                if (pagerListener != null) {
                    pagerListener.jumpToPage(0)
                } else dialog?.dismiss()
            }
            setOnMenuItemClickListener {
                when (it?.itemId) {
                    R.id.save_btt -> saveRelation()
                }
                // Returning true marks every menu click as handled, even for items other than
                // save.
                true
            }
        }
    }
    //endregion

    //region Setup Form
    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        //Contact Data
        form.formSection().apply {
            this.addRow(
                FormRow(
                    tag = Tags.CONTACT.value,
                    type = FormRowTypes.plainText,
                    title = getString(R.string.Contact),
                    isEnabled = false
                ).apply {
                    // The stored contact's name is used first, then the unsaved contact passed in;
                    // if neither exists the row stays empty.
                    ContactController.find(contactRel.contactGUID)?.let { contactDB ->
                        this.rowValue = FormRowValueObject(null, contactDB.getName())
                    } ?: run {
                        contact?.let { contactObj ->
                            this.rowValue = FormRowValueObject(null, contactObj.getName())
                        }
                    }
                }
            )
        }.also { form.addFormSection(it) }

        //General Data
        form.formSection().apply {
            //Position
            this.addRow(
                FormRow(
                    tag = Tags.RELATIONSHIP.value,
                    type = FormRowTypes.plainText,
                    title = getString(R.string.Position)
                ).apply {
                    this.rowValue = FormRowValueObject(null, contactRel.relationship)
                }
            )

            //Department
            AccountController.getDepartments().let { departments ->
                this.addRow(
                    FormRow(
                        tag = Tags.DEPARTMENT.value,
                        type = FormRowTypes.customSelector,
                        title = getString(R.string.Department),
                        spinnerArray = ArrayList(departments.map {
                            // Each option keeps the department code as its value and shows a
                            // description, looked up as a string resource name and falling back to
                            // the raw description.
                            FormRowValueObject(
                                it.code,
                                resources.stringFromResourcesByName(it.description) ?: it.description
                            )
                        })
                    ).apply {
                        // Preselects only in edit mode; if the stored code matches no department,
                        // the selector stays unset.
                        if (inEditMode)
                            departments.find { it.code == contactRel.department }?.let {
                                this.rowValue = FormRowValueObject(
                                    it.code,
                                    resources.stringFromResourcesByName(it.description) ?: it.description
                                )
                            }
                    }
                )
            }

            //Assigned
            this.addRow(
                FormRow(
                    tag = Tags.ASSIGNED.value,
                    type = FormRowTypes.plainText,
                    title = getString(R.string.Assigned),
                    isEnabled = false
                ).apply {
                    // A relation with no assigned date gets the current time here, so that date is
                    // saved even if the user edits nothing else. This is also why the !! below
                    // cannot fail.
                    if (contactRel.assigned == null) contactRel.assigned = Date()
                    this.rowValue = FormRowValueObject(
                        null,
                        contactRel.assigned!!.dateToString(DateFormat.humanReadableDate.format)
                    )
                }
            )
        }.also { form.addFormSection(it) }

        //Remove
        if (inEditMode) {
            form.formSection("", true).apply {
                this.addRow(
                    FormRow(
                        tag = Tags.REMOVE.value,
                        type = FormRowTypes.button,
                        title = getString(R.string.Remove),
                        buttonColor = R.color.dynamicRed
                    )
                )
            }.also { form.addFormSection(it) }
        }

        // Called only after all sections are added, so the built form contains every row.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        // Clears focus first, so an open text field gives up its focus before a selector or
        // confirmation opens.
        clearFocus()

        when(row.tag) {
            Tags.DEPARTMENT.value -> openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            // Removal is not immediate; removeContactRel asks for confirmation first.
            Tags.REMOVE.value -> removeContactRel()
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Marked as changed even when newValue is null and no field is updated.
        somethingHasChanged = true

        newValue?.let {
            when(row.tag) {
                Tags.DEPARTMENT.value -> {
                    (newValue as? FormRowValueObject).let {
                        // For example, choosing the option with code "SALES" stores "SALES" in
                        // contactRel.department.
                        contactRel.department = it?.value as? String ?: ""
                        reloadRow(row, it)
                    }
                }
                Tags.RELATIONSHIP.value -> {
                    contactRel.relationship = newValue as? String ?: ""
                }
            }
        }
    }
    //endregion
    //endregion

    private fun saveRelation() {

        if (UserSettings.integrationType() == IntegrationType.alvedor) {
            // The Position length limit of 100 characters is only checked for the alvedor
            // integration type; other integrations save without it.
            arrayListOf(
                FormRowLengthCheck(
                    fieldToCheck = contactRel.relationship,
                    fieldName = getString(R.string.Position),
                    maxLength = FormRowsLength.CONTACT_RELATION
                )
            ).forEach {
                var shouldReturn = false
                // The check reports through a callback. shouldReturn is read right after the call,
                // so the save stops only if the callback ran during that call.
                FormRowsLength.isLengthTooLongForAlvedor(requireContext(), it) { length ->
                    if (length) {
                        shouldReturn = true
                    }
                }
                if (shouldReturn) return
            }
        }

        //Double esecution protection
        if (!performingAction) {
            // Set before any database work, so a failure later in this method still leaves further
            // saves blocked.
            performingAction = true

            //Save Contact
            contact?.takeIf { ContactController.find(it.GUID, false) == null }?.let {
                // A new contact (not a picked, stored one) has to be created first so that its GUID
                // replaces contactRel.contactGUID before the relation lookup and push below.
                contactRel.contactGUID = ContactController.create(it, repsGUIDs, "", "")
            }

            // The relation is matched on contact GUID, related entity and related GUID; an
            // existing match is modified, otherwise a new relation to the account is created.
            if (ContactController.findRelation(contactRel.contactGUID, contactRel.relatedEntity, contactRel.relatedGUID) != null)
                ContactController.modifyRelation(contactRel)
            else ContactController.relateContactToAccount(contactRel)

            //region Notify Server
            notifyServer(contactRel.contactGUID)
            //endregion
        }
    }

    private fun removeContactRel() {
        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Hey))
            setMessage(getString(R.string.do_you_want_to_delete_this_relation))
            cancelButton(getString(R.string.Cancel)){}
            negativeButton(getString(R.string.Remove)) {
                // The local relation is removed first, and then the contact is pushed so the
                // server sees the removal.
                ContactController.removeRelation(contactRel.contactGUID, contactRel.relatedEntity, contactRel.relatedGUID)
                notifyServer(contactRel.contactGUID)
            }
            show()
        }
    }

    private fun notifyServer(contactGUID: String) {
        LoadingDialog(requireContext()).also { loadingDialog ->
            loadingDialog.startLoadingDialog(true)
            // The avatar upload runs alongside the contact push and does not block it; a failed
            // upload only shows a toast, and only if the fragment still has a context.
            cardImage?.let { image ->
                MediaController.sharedInstance().saveMediaAndPushToServer(
                    imgData = image,
                    entity = Entity.contact,
                    mediaEntityGUID = contactGUID,
                    mediaDescription = "avatar"
                ) { success, _ ->
                    if (!success) context?.let { ctx ->
                        CustomToast.make(ctx, ctx.getString(R.string.Couldnt_upload_image), isError = true)
                    }
                }
            }

            // Both branches do the same thing: close the loading dialog and this form, then ask
            // the listener to reload, whether or not a message came back.
            SyncOnDemandController.push(singleObjectGUID = contactGUID, syncItem = SyncItem.contacts) { _, message ->
                if (message != null) {
                    loadingDialog.dismissDialog()
                    dialog?.dismiss()
                    listener?.loadAccountRelationDetailData()
                } else {
                    loadingDialog.dismissDialog()
                    dialog?.dismiss()
                    listener?.loadAccountRelationDetailData()
                }
            }
        }
    }

    private fun shouldDismiss() {
        // Closes without asking when nothing changed; otherwise Discard closes the form and Keep
        // editing leaves it open.
        if (!somethingHasChanged) dialog?.dismiss()
        else {
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Hey))
                setMessage(getString(R.string.discard_your_changes_and_quit_editing))
                cancelButton(getString(R.string.Keep_editing)) {}
                negativeButton(getString(R.string.Discard)) {
                    this@AccountContactRelationForm.dialog?.dismiss()
                }
                show()
            }
        }
    }
}
