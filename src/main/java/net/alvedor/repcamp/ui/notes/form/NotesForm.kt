/*
 * Shows a dialog form for creating a new note or editing an existing one that is tied to a
 * customer, prospect or product record. onAttach prepares a working note, either Note(myNote) in
 * edit mode or a blank Note, and setupForm builds its sections from that note, so attach must come
 * before the form is set up. Each row edit goes through onValueChange, which writes the value back
 * into the working note and sets somethingHasChanged. Saving or deleting sends a request through
 * SyncOnDemandController, notifies the delegate and closes the dialog, and performingAction stops
 * a second action from starting while one is running.
 */
package net.alvedor.repcamp.ui.notes.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.R
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.NoteController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.separateTextBy

class NotesForm constructor(
	var entity: Entity,
	var noteRelatedEntity: NoteRelatedEntity,
	var entityGUID: String = "",
	var entityName: String = "",
    var myNote: Note,
    var inEditMode: Boolean = false,
    var shouldShowAccountName: Boolean = false,
    val delegate: ShouldReload?,
    var transition: FormDialogTransition = FormDialogTransition.fromBottom
) : FormBuilder(transition = transition) {

    companion object {
        val TAG: String = "NotesForm"
    }

    /**
     * Called from the save and delete callbacks with the working note, so the caller can refresh
     * its list.
     */
    interface ShouldReload {
        fun shouldReload(note: Note)
    }

    /**
     * Working note that the rows read from and write to. It is lateinit and only assigned in
     * onAttach, so setupForm fails if it runs before attach.
     */
    private lateinit var note: Note
    /**
     * Blocks a second save or delete while one is in progress. It is cleared again on attach and
     * when a delete prompt is cancelled.
     */
    private var performingAction = false
    /**
     * Set by any row edit, including one whose new value is null. It decides whether saving sends
     * a request at all and whether back asks before discarding.
     */
    private var somethingHasChanged = false

    /**
     * Row tags used to match rows in onClickListener and onValueChange, so each value must be
     * unique within the form.
     */
    private enum class Tags(val value: String) {
        CODE("CODE"),
        ID("ID"),
        ACCOUNTNAME("accountName"),
        TITLE("title"),
        DESCRI("descri"),
        SHOWWHENPEDIDO("showWhenPedido"),
        SHOWINWORKORDER("showInWorkorder"),
        PRIVATE("private"),
        DELETE_BUTTON("delete_button")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses are routed to shouldDismiss, so unsaved edits bring up a discard prompt
        // instead of closing the dialog at once.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val loader = LoadingDialog(requireContext())
        loader.startLoadingDialog(true)
        MainScope().launch {
            // Both flags are reset on every attach, so a form that is reattached starts with no
            // pending changes and no action in progress.
            this@NotesForm.somethingHasChanged = false
            performingAction = false
            note = if (inEditMode) {
                Note(myNote)
            } else {
                Note()
            }

            MainScope().launch {
                loader.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar() {
        // The same inEditMode flag picks the title here and decides in setupForm whether rows are
        // filled from the note.
        binding.toolbar.setTitle(getString(if (inEditMode) R.string.Edit_note else R.string.New_note))
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.setOnMenuItemClickListener { item: MenuItem? ->
            if (item?.itemId == R.id.save_btt) {
                saveNote()
            }
            // Returns true for every menu item, so all clicks are consumed, but only the save
            // button does anything.
            true
        }
    }

    /**
     * Deletion is allowed only when the user holds the delete permission that matches this entity
     * kind, for example product_Note_Delete for Entity.product. Any other entity value gives
     * false.
     */
    private fun hasPermissionToRemove(): Boolean {
        return (LoginController.sharedInstance().hasPermissions(Permission.customer_Note_Delete) && this.entity === Entity.customer) ||
            (LoginController.sharedInstance().hasPermissions(Permission.prospect_Note_Delete) && this.entity === Entity.prospect) ||
            (LoginController.sharedInstance().hasPermissions(Permission.product_Note_Delete) && this.entity === Entity.product)

    }

    override fun setupForm() {
        super.setupForm()
        // A new FormManager is created on each setup, so sections are never added twice. Sections
        // appear in this order: optional account, note, address information, optional delete
        // button.
        this.form = FormManager()

        if (shouldShowAccountName) {
            var section = this.form.formSection(getString(R.string.Account))
            section.addRow(
                FormRow(
                    tag = Tags.ACCOUNTNAME.value,
                    type = FormRowTypes.plainText,
                    title = getString(R.string.Account),
                    rowValue = FormRowValueObject(null, entityName),
                    isEnabled = false
                )
            )
            this.form.addFormSection(section)
        }

        // Note section
        var section = this.form.formSection(getString(R.string.Note))
        run {
            val row = FormRow(
                tag = Tags.TITLE.value,
                type = FormRowTypes.plainText,
                title = getString(R.string.Title)
            )
            // In a new note the title and description rows start empty. In edit mode they are
            // filled from the working note.
            if (inEditMode) {
                row.rowValue = FormRowValueObject(null, note.header)
            }
            section.addRow(row)
        }
        run {
            val row = FormRow(
                tag = Tags.DESCRI.value,
                type = FormRowTypes.textArea,
                title = getString(R.string.Description),
                textAreaHeight = 350
            )
            if (inEditMode) {
                row.rowValue = FormRowValueObject(null, note.content)
            }
            section.addRow(row)
        }
        // The footer is shown only when the last editor is not the owner. It joins the updated
        // label, the date in the human-readable date-and-time format and the updater's name, which
        // is placed after the translated "by".
        if (inEditMode && note.ownerGUID != note.updatedBy) {
            section.footerInfo = getString(R.string.Updated_at).separateTextBy(
                note.updated.dateToString(DateFormat.humanReadableDateAndTime.format)
                    .separateTextBy(note.updatedByName, " ${getString(R.string.by)} "), " ")
        }
        this.form.addFormSection(section)

        // Address Information section
        var section2 = form.formSection(getString(R.string.Address_information))
        var showOnPedidoRow = FormRow(
            tag = Tags.SHOWWHENPEDIDO.value,
            type = FormRowTypes.switch, title = getString(R.string.Alert_on_order)
        ).also {
            if (inEditMode) {
                // The note stores these flags as Int while the switch takes a Boolean. Only 1
                // turns the switch on, so a stored 2 or 0 both show as off.
                it.rowValue = FormRowValueObject(note.alertOnOrder == 1, "")
            }
        }
        section2.addRow(showOnPedidoRow)

        var showOnWorkOrderRow = FormRow(
            tag = Tags.SHOWINWORKORDER.value,
            type = FormRowTypes.switch, title = getString(R.string.Alert_on_workorder)
        ).also {
            if (inEditMode) {
                it.rowValue = FormRowValueObject(note.alertOnWorkorder == 1, "")
            }
        }
        section2.addRow(showOnWorkOrderRow)

        var privateRow = FormRow(
            tag = Tags.PRIVATE.value,
            type = FormRowTypes.switch, title = getString(R.string.Private)
        ).also {
            if (inEditMode) {
                it.rowValue = FormRowValueObject(note.isPrivate == 1, "")
            }
        }
        // When editing, only the owner sees the private switch, because ownerGUID must equal the
        // logged-in company user's GUID. The !! throws if no company is logged in. New notes
        // always show the switch.
        if (inEditMode) {
            if (note.ownerGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID) {
                section2.addRow(privateRow)
            }
        } else {
            section2.addRow(privateRow)
        }
        form.addFormSection(section2)

        // The delete button appears only when editing and only when hasPermissionToRemove allows
        // it.
        if (inEditMode && hasPermissionToRemove()) {
            val removeButtonSection = form.formSection(isTitleHidden = true)
            removeButtonSection.addRow(
                FormRow(
                    tag = Tags.DELETE_BUTTON.value,
                    type = FormRowTypes.button, title = getString(R.string.Remove),
                    buttonColor = R.color.dynamicRed
                )
            )
            this.form.addFormSection(removeButtonSection)
        }

        // createForm is called only after every section has been added.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        // The delete button is the only row that reacts to clicks here.
        when (row.tag) {
            Tags.DELETE_BUTTON.value -> {
                removeNote()
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        // A null value leaves the note unchanged, even though somethingHasChanged was already set
        // above. A value of the wrong type becomes "" for text or 0 for flags. For example,
        // turning the private switch on gives isPrivate = 1.
        when (newValue) {
            null -> {}
            else -> {
                when (row.tag) {
                    Tags.TITLE.value -> note.header = newValue as? String ?: ""
                    Tags.DESCRI.value -> note.content = newValue as? String ?: ""
                    Tags.SHOWWHENPEDIDO.value -> note.alertOnOrder = if ((newValue as? Boolean) == true) 1 else 0
                    Tags.SHOWINWORKORDER.value -> note.alertOnWorkorder = if ((newValue as? Boolean) == true) 1 else 0
                    Tags.PRIVATE.value -> note.isPrivate = if ((newValue as? Boolean) == true) 1 else 0
                }
            }
        }
    }

    private fun removeNote() {
        // performingAction is set before the prompt opens. Both Cancel and dismissing the prompt
        // clear it. After Delete it stays set, because the form then closes.
        if (!performingAction) {
            performingAction = true
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_note))
            dialog.cancelButton(getString(R.string.Cancel)) { performingAction = false }
            dialog.builder.setOnCancelListener { performingAction = false }
            dialog.negativeButton(getString(R.string.Delete)) {
                // The delete request goes to NoteController first. After that the notes sync
                // removal runs, and only its callback notifies the delegate and closes the form.
                NoteController.removeNote(this.note)
                SyncOnDemandController.remove(SyncItem.notes) {
                    delegate?.shouldReload(note)
                    this@NotesForm.dialog?.dismiss()
                }
            }
            dialog.show()
        }
    }

    private fun saveNote() {
        // The empty-title check runs before the performingAction guard, so a toast is shown and
        // nothing else happens, even while an action is running.
        if (note.header.isEmpty()) {
            CustomToast.make(context = requireContext(), title = getString(R.string.Note_title_cant_be_empty))
            return
        }
        if (!performingAction) {
            val loader = LoadingDialog(requireContext())
            loader.startLoadingDialog(true)
            performingAction = true

            // If nothing changed, no request is sent and the form just closes, so the delegate is
            // not notified.
            if (this.somethingHasChanged) {
                // An update only needs the note. A create also needs the related record's GUID and
                // the noteRelatedEntity kind.
                val request = if (inEditMode) {
                    NoteController.updateNote(note = this.note)
                } else {
                    NoteController.createNote(note = this.note, relatedGUID = this.entityGUID, relatedEntity = this.noteRelatedEntity)
                }

                // The callback ignores both of its arguments, so it notifies the delegate and
                // closes the form whatever the push result. performingAction is not reset after
                // this.
                SyncOnDemandController.push(request, SyncItem.notes) { _, _ ->
                    delegate?.shouldReload(note)
                    loader.dismissDialog()
                    dialog?.dismiss()
                }
            } else {
                loader.dismissDialog()
                dialog?.dismiss()
            }
        }
    }

    private fun shouldDismiss() {
        // With no edits the form closes at once. Otherwise the user must choose Discard to close,
        // and Keep editing does nothing.
        if (!this.somethingHasChanged) {
            this.dialog?.dismiss()
        } else {
            // This local dialog shadows the fragment's dialog property, which is why the
            // fragment's dialog is reached through this.dialog.
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            dialog.cancelButton(getString(R.string.Keep_editing)) {}
            dialog.negativeButton(getString(R.string.Discard)) {
                this.dialog?.dismiss()
            }
            dialog.show()
        }
    }
}
