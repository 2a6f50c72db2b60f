/*
 * Dialog form that creates or edits one contact-to-account relation, held in the ContactsRel
 * passed in. setupForm fills the rows from contactRel: account, position, department, the assigned
 * date and, in edit mode, a remove button. onValueChange writes each edit back into that same
 * contactRel and marks the form as changed. The toolbar save item checks the position length when
 * the integration is alvedor, then updates or creates the relation locally. Removal deletes it
 * after a confirmation. Both paths push the contact through SyncOnDemandController, close the
 * dialog and ask the listener to reload.
 */
package net.alvedor.repcamp.ui.contacts.relations.form

import android.app.Dialog
import android.content.Context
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
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactRelatedEntity
import net.alvedor.repcamp.domain.company.ContactsRel
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.FormRowLengthCheck
import net.alvedor.repcamp.utils.FormRowsLength
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * contactRel is changed in place by the form, so the caller's object reflects unsaved edits.
 * inEditMode locks the account row, picks the toolbar title and adds the remove section.
 */
class ContactAccountRelationForm(
    var contact: Contact,
    var contactRel: ContactsRel,
    var inEditMode: Boolean = false,
    val listener: ContactAccountRelationFormInterface?,
) : FormBuilder() {


    /**
     * Set by every onValueChange call, including ones with a null value. shouldDismiss reads it to
     * decide whether to ask before closing.
     */
    private var somethingHasChanged = false
    private var performingAction = false

    /**
     * Back presses go through shouldDismiss, so unsaved changes trigger a discard prompt. The
     * toolbar navigation icon, set in setToolbar, dismisses directly.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    @Suppress("unused")
    interface ContactAccountRelationFormInterface {
        fun loadAccountRelationDetailData()
    }

    /**
     * The string values are the row tags that onClickListener and onValueChange match against to
     * tell rows apart.
     */
    @Suppress("unused")
    private enum class Tags(val value: String) {
        ACCOUNT("account"),
        RELATIONSHIP("relationship"),
        DEPARTMENT("department"),
        ASSIGNED("assigned"),
        REMOVE("remove")
    }

    companion object {
        val TAG = "ContactAccountRelationForm"
    }

    /**
     * Clears the flags on each attach, so a reused fragment instance starts with no pending
     * changes.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        somethingHasChanged = false
        performingAction = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar() {
        // The menu is cleared before inflating, so repeated calls do not stack duplicate save
        // items.
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.title = getString(if (inEditMode) R.string.Modify_relation else R.string.Link_to_contact)
        binding.toolbar.setNavigationOnClickListener { dialog?.dismiss() }
        // Only the save item has an action, but returning true marks every menu click as handled.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.save_btt -> {
                    saveRelation()
                }
            }
            true
        }
    }


    override fun setupForm() {
        super.setupForm()
        // A new FormManager is created on each setup, so sections from an earlier build are not
        // carried over.
        this.form = FormManager()
        val form = this.form
        var row: FormRow

        //account
        form.formSection(getString(R.string.Select)).apply {
            row = FormRow(
                tag = Tags.ACCOUNT.value,
                type = FormRowTypes.customSelector,
                title = getString(R.string.Account),
                isEnabled = !inEditMode,
            )
            // The account is looked up by relatedGUID. When no account matches, the selector row
            // is added without a value.
            val account = AccountController.findItemByGUID(accountGUID = contactRel.relatedGUID)
            if (account != null) {
                row.rowValue = FormRowValueObject(
                    value = account,
                    displayText = separateTextBy(
                        text1 = account.code,
                        string = account.title,
                        separator = " | "
                    )
                )
            }
            addRow(row = row)
        }.apply {
            form.addFormSection(this)
        }

        //relationship
        form.formSection().apply {
            row = FormRow(
                tag = Tags.RELATIONSHIP.value,
                type = FormRowTypes.plainText,
                title = getString(R.string.Position),
            )
            val relationship = contactRel.relationship
            // The value stays null and the position text lives in displayText. Edits come back to
            // onValueChange as a plain String.
            row.rowValue = FormRowValueObject(
                value = null, displayText = relationship
            )
            addRow(row = row)
        }.apply {
            //department
            val deparments = AccountController.getDepartments()
            row = FormRow(
                tag = Tags.DEPARTMENT.value,
                type = FormRowTypes.customSelector,
                title = getString(R.string.Department),
                spinnerArray = ArrayList(
                    deparments.map {
                        FormRowValueObject(
                            value = it.code,
                            displayText = stringFromResourcesByName(
                                resources = resources,
                                name = it.description
                            ) ?: it.description
                        )
                    })
            )
            // Preselects the department whose code equals contactRel.department. If none matches,
            // the row stays empty. The preselected value holds the department object, while the
            // options hold codes.
            if (inEditMode) {
                //その部署の名前を設定する
                val dep = deparments.firstOrNull {
                    it.code == contactRel.department
                }
                if (dep != null) {
                    row.rowValue = FormRowValueObject(
                        value = dep, displayText = stringFromResourcesByName(
                            resources = resources, name = dep.description
                        ) ?: dep.description
                    )
                }
            }
            addRow(
                row = row
            )
            //assigned
            row = FormRow(
                tag = Tags.ASSIGNED.value,
                type = FormRowTypes.plainText,
                title = getString(R.string.Assigned),
                isEnabled = false,
            )
            // A missing assigned date is filled with the current time and written into contactRel,
            // so the saved relation carries it and the non-null assertion below holds.
            if (contactRel.assigned == null) contactRel.assigned = Date()
            val assigned: Date = contactRel.assigned!!
            row.rowValue = FormRowValueObject(
                value = null, displayText = assigned.dateToString(DateFormat.humanReadableDate.format)
            )
            addRow(row = row)
        }.also {
            form.addFormSection(it)
        }
        //削除ボタン
        if (inEditMode) {
            form.formSection(title = "").apply {
                addRow(
                    row = FormRow(
                        tag = Tags.REMOVE.value,
                        type = FormRowTypes.button,
                        title = getString(R.string.Remove),
                        buttonColor = R.color.dynamicRed
                    )
                )
            }.also {
                form.addFormSection(section = it)
            }
        }
        // Builds the form only after every section has been added to the FormManager.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()

        when (row.tag) {
            Tags.ACCOUNT.value -> {

                // Opens the account picker with this form as its listener and the row's position,
                // so the picked account can be applied to this row.
                val createHelper = FormAccountHelper(
                    null,
                    title = row.title,
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this,
                )
                createHelper.show(parentFragmentManager.beginTransaction(), "FormAccountHelper")
            }

            Tags.DEPARTMENT.value -> {
                // The department row opens the generic selector over the options built in
                // setupForm.
                openCustomSelectorDialog(
                    row.title,
                    row,
                    null,
                    rowPosition,
                    sectionPosition,
                )
            }

            Tags.REMOVE.value -> {
                removeContactRel()
            }
        }
    }


    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Flagged before the null check, so even a cleared value counts as a change for
        // shouldDismiss.
        somethingHasChanged = true

        if (newValue != null) {
            when (row.tag) {
                Tags.ACCOUNT.value -> {
                    // Anything that is not a FormRowValueObject wrapping an Account is ignored,
                    // and the relation is left as it was.
                    val value = (newValue as? FormRowValueObject)?.value as? Account
                    if (value == null) return
                    contactRel.relatedGUID = value.GUID
                    //customer, prospect
                    contactRel.relatedEntity = when (value.entityType) {
                        AccountType.customer -> ContactRelatedEntity.customer
                        else -> ContactRelatedEntity.prospect
                    }
                    // Redraws the row so it shows the newly picked value.
                    reloadRow(
                        row = row,
                        value = (newValue as? FormRowValueObject)
                    )
                }

                Tags.DEPARTMENT.value -> {
                    val value = (newValue as? FormRowValueObject)?.value as? String
                    // A missing or non-String value clears the department to an empty string
                    // instead of leaving the old code.
                    contactRel.department = value ?: ""
                    reloadRow(
                        row = row,
                        value = (newValue as? FormRowValueObject)
                    )
                }

                Tags.RELATIONSHIP.value -> {
                    // The position is stored without reloadRow, because the new text arrives as a
                    // raw String rather than a FormRowValueObject.
                    val value = newValue as? String
                    contactRel.relationship = value ?: ""
                }
            }
        }
    }

    private fun removeContactRel() {
        // Cancel only closes the prompt. Remove deletes the relation, identified by contact GUID,
        // related entity and related GUID, then pushes the contact.
        val dialog = CustomAlertDialog(requireContext())
        dialog.apply {
            setTitle(getString(R.string.Hey))
            setMessage(getString(R.string.do_you_want_to_delete_this_relation))
            cancelButton(getString(R.string.Cancel)) {}
            negativeButton(getString(R.string.Remove)) {
                ContactController.removeRelation(
                    contactGUID = contactRel.contactGUID,
                    relatedEntity = contactRel.relatedEntity,
                    relatedGUID = contactRel.relatedGUID
                )
                notifyServer(contactGUID = contactRel.contactGUID)
            }
            show()
        }
    }

    /**
     * Shows a loading dialog and pushes only this contact's sync item. The callback then takes the
     * same steps whether or not an errorMessage is returned: it closes the loader, dismisses the
     * form and notifies the listener.
     */
    private fun notifyServer(contactGUID: String) {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        SyncOnDemandController.push(
            singleObjectGUID = contactGUID,
            syncItem = SyncItem.contacts
        ) { _, errorMessage ->
            if (errorMessage != null) {
                loadingDialog.dismissDialog()
                // Here dialog is the fragment's own dialog, since notifyServer declares no local
                // of that name.
                if (dialog != null) dialog?.dismiss()
                listener?.loadAccountRelationDetailData()
            } else {
                loadingDialog.dismissDialog()
                if (dialog != null) dialog?.dismiss()
                listener?.loadAccountRelationDetailData()
            }
        }
    }

    private fun saveRelation() {
        // The position length limit is enforced only for the alvedor integration type; other
        // integrations save without this check.
        if (UserSettings.integrationType() == IntegrationType.alvedor) {
            val positionLength = FormRowLengthCheck(
                fieldToCheck = contactRel.relationship,
                fieldName = getString(R.string.Position),
                maxLength = FormRowsLength.CONTACT_RELATION,
            )
            // tooLong is read right after isLengthTooLongForAlvedor is called. It reflects only a
            // callback made before that call returns.
            val positionTooLong = arrayListOf(positionLength).any {
                var tooLong = false
                FormRowsLength.isLengthTooLongForAlvedor(requireContext(), it) { isTooLong ->
                    if (isTooLong) {
                        tooLong = isTooLong
                    }
                }
                tooLong
            }
            // A too-long position aborts the save, so nothing is written locally and nothing is
            // pushed.
            if (positionTooLong) return
        }


        // save
        val relation = ContactController.findRelation(
            contactGUID = contactRel.contactGUID,
            relatedEntity = contactRel.relatedEntity,
            relatedGUID = contactRel.relatedGUID
        )
        //関連付け（新規保存or更新）
        if (relation != null) {
            // An existing relation is updated from contactRel. Otherwise a new one is created from
            // it.
            ContactController.modifyRelation(contactRelation = contactRel)
        } else {
            ContactController.relateContactToAccount(contactRelation = contactRel)
        }
        // The push runs after either branch, so the server receives the saved contact.
        notifyServer(contactGUID = contactRel.contactGUID)
    }

    /**
     * Without changes the form closes at once. With changes, the user must confirm with Discard
     * first.
     */
    private fun shouldDismiss() {
        if (somethingHasChanged) {
            val dialog = CustomAlertDialog(requireContext())
            dialog.apply {
                setTitle(getString(R.string.Hey))
                setMessage(getString(R.string.discard_your_changes_and_quit_editing))
                cancelButton(getString(R.string.Keep_editing)) {}
                negativeButton(getString(R.string.Discard)) {
                    // Qualified with the class name because the local val dialog, the
                    // CustomAlertDialog, shadows the fragment's dialog property inside this block.
                    this@ContactAccountRelationForm.dialog?.dismiss()
                }
                show()
            }
        } else {
            this.dialog?.dismiss()
        }
    }
}
