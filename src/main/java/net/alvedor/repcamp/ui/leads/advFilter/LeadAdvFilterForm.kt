/*
 * Shows a dialog form for editing an advanced lead filter and hands the edited filter back through
 * a listener. While the fragment attaches, it loads lead statuses, lead sources and assignable
 * reps behind a loading dialog. setupForm builds the form sections from those lists and from the
 * current filter values. onClickListener opens a picker for each selector row, and onValueChange
 * writes every edited row back into the filter, routed by the row's tag. The toolbar save item and
 * the clear button both pass a filter to the listener and then dismiss the dialog.
 */
package net.alvedor.repcamp.ui.leads.advFilter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LeadQualified
import net.alvedor.repcamp.api.services.LeadsFilter
import net.alvedor.repcamp.api.services.LineOfInterestController
import net.alvedor.repcamp.api.services.LinesOfInterestItem
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LinesOfInterestType
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.CheckListItem
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class LeadAdvFilterForm(var filter: LeadsFilter, val listener: LeadAdvFilterFormInterface?):
    FormBuilder(true) {

    /**
     * Each row's tag string. onClickListener and onValueChange route events by comparing these
     * strings, so every value must stay unique across the form.
     */
    private enum class Tags(val value: String) {
        CODE("code"),
        SUBJECT("subject"),
        ACCOUNT("account"),
        SOURCES("sources"),
        ZONE("zone"),
        REPS("reps"),
        ATTENDED_BY("attendedBy"),
        IS_QUALIFIED("isQualified"),
        STATUS("status"),
        CREATE_DATE("createDate"),
        LINEOFINTEREST("lineOfinteres")
    }

    // Containers
    private var availableServerStatuses: ArrayList<Aux> = arrayListOf()
    /**
     * Filled in onAttach and read in setupForm to build the sources checklist. It starts empty, so
     * a form built before the load finishes shows no source options.
     */
    private var availableServerSources: ArrayList<Aux> = arrayListOf()
    /**
     * Passed to FormUserHelper as the choices for both the Rep and Attended By selectors.
     */
    private var reps: ArrayList<Rep> = arrayListOf()

    /**
     * Dismisses without calling the listener, so leaving by the back button passes nothing to the
     * caller.
     */
    private fun shouldDismiss() {
        dialog?.dismiss()
    }

    /**
     * Overrides back handling so that a back press goes through shouldDismiss.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object: Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The loading dialog is shown before the three loads start and is only dismissed after the
        // last load returns. If any load throws, the dismiss is never reached.
        val loading = LoadingDialog(requireContext())
        loading.startLoadingDialog(true)

        // The three loads run one after another in a single coroutine. The inner launch posts the
        // dismiss as a separate coroutine on the same scope.
        MainScope().launch {
            availableServerStatuses = LeadController.sharedInstance().getStatus(true, "", true)
            availableServerSources = LeadController.sharedInstance().getAvailableSources()
            reps = RepController.getRepsToAssignTo(Entity.lead)
            MainScope().launch {
                loading.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        binding.let {
            // The clear button is shown only when the incoming filter reports itself active.
            it.clearFilters.visibility = if (!filter.isFilterActive) View.GONE else View.VISIBLE
            it.clearFilters.setOnClickListenerWithDebounce {
                // Replaces the filter with a fresh LeadsFilter and passes that to the listener,
                // discarding every edit made in this dialog.
                filter = LeadsFilter()
                listener?.loadAdvancedFilter(filter)
                dialog?.dismiss()
            }
        }
    }

    private fun setToolbar() {
        binding.toolbar.title = getString(R.string.Advanced_filter)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Only save_btt has an effect. The listener returns true for every item, which marks each
        // click as handled.
        binding.toolbar.setOnMenuItemClickListener {
            when (it?.itemId) {
                R.id.save_btt -> {
                    // Passes the filter with all edits applied so far, since onValueChange writes
                    // into it as the rows change.
                    listener?.loadAdvancedFilter(filter)
                    dialog?.dismiss()
                }
                else -> {}
            }
            return@setOnMenuItemClickListener true
        }
    }


    companion object {
        val TAG = LeadAdvFilterForm::class.java.simpleName
    }

    /**
     * Callback that receives the resulting filter on save or clear.
     */
    interface LeadAdvFilterFormInterface {
        fun loadAdvancedFilter(filter: LeadsFilter)
    }

    override fun setupForm() {
        super.setupForm()
        // A new FormManager replaces any previous form, so the sections below are rebuilt in full
        // on each call.
        this.form = FormManager()

        var section = form.formSection("", true)
        section.addRow(FormRow(Tags.CODE.value, FormRowTypes.plainText, getString(R.string.Code), FormRowValueObject(null, filter.code)))
        section.addRow(FormRow(Tags.SUBJECT.value, FormRowTypes.plainText, getString(R.string.Subject), FormRowValueObject(null, filter.subject)))
        section.addRow(FormRow(Tags.ACCOUNT.value, FormRowTypes.plainText, getString(R.string.Company_name), FormRowValueObject(null, filter.account)))

        val qualifiedOptions = arrayListOf<FormRowValueObject>()
        qualifiedOptions.add(FormRowValueObject(LeadQualified.All, getString(R.string.All)))
        qualifiedOptions.add(FormRowValueObject(LeadQualified.Qualified, getString(R.string.Qualified)))
        qualifiedOptions.add(FormRowValueObject(LeadQualified.Unqualified, getString(R.string.Unqualified)))
        // A spinner with three fixed options. Its starting value is the filter's current qualified
        // state, paired with that state's string.
        section.addRow(FormRow(
            Tags.IS_QUALIFIED.value,
            FormRowTypes.spinner,
            getString(R.string.Qualified),
            FormRowValueObject(filter.qualified, filter.qualified.string),
            spinnerArray = qualifiedOptions))
        // The date picker starts at the filter's create date, which may be null.
        section.addRow(FormRow(Tags.CREATE_DATE.value, FormRowTypes.datePicker, getString(R.string.Created_at), FormRowValueObject(filter.create)))

        val userZones = AccountController.getZones()
        // Each zone option stores its code as the value and a label joined by " | ". For example,
        // code N with description North gives the label "N | North".
        val zoneRow = FormRow(Tags.ZONE.value, FormRowTypes.customSelector, getString(R.string.Zone), spinnerArray = userZones.map { FormRowValueObject(it.code, separateTextBy(it.code, it.description, " | ")) }.toCollection(
            ArrayList()))
        // The row gets a preset value only when some zone's code equals the filter's zoneCode.
        // Otherwise it starts empty.
        userZones.firstOrNull {it.code == filter.zoneCode}?.let { zoneRow.setRowValue(FormRowValueObject(it, separateTextBy(it.code, it.description, " | "))) }
        section.addRow(zoneRow)
        form.addFormSection(section)

        // Statuses
        section = form.formSection(getString(R.string.Statuses))
        // One checklist item per loaded status, checked when the filter's status list contains
        // that code. The label is looked up as a string resource named by the description, and the
        // raw description is used when no resource is found.
        section.addRow(
            FormRow(Tags.STATUS.value, FormRowTypes.checkBoxList,
                spinnerArray = availableServerStatuses.map { FormRowValueObject(CheckListItem(it.code, filter.status.contains(it.code)), resources.stringFromResourcesByName(it.description) ?: it.description) }.toCollection(
                    ArrayList()))
        )
        form.addFormSection(section)

        // UserAssignedTo
        section = form.formSection(getString(R.string.Assigned_users))
        // The selector is preselected only when the filter has a rep and RepController.find
        // returns a rep for its GUID. That rep's GUID and name become the row value.
        section.addRow(FormRow(Tags.REPS.value, FormRowTypes.customSelector, getString(R.string.Rep))
            .also { assignedToSelector -> filter.rep?.let {assignedRep -> RepController.find(assignedRep.GUID)?.let { assignedToSelector.setRowValue(FormRowValueObject(it.GUID, it.getName())) } } })
        section.addRow(FormRow(Tags.ATTENDED_BY.value, FormRowTypes.customSelector, getString(R.string.Attended_By))
            .also { attendedBySelector -> filter.attendedBy?.let {attendedRep -> RepController.find(attendedRep.GUID)?.let { attendedBySelector.setRowValue(FormRowValueObject(it.GUID, it.getName())) } } })
        form.addFormSection(section)


        // LINEAS DE INTERES
        if (UserSettings.linesOfInterest() != LinesOfInterestType.none) {
            val linesOfInterest = LineOfInterestController.getAvailableLinesOfInterest("", null)
            section = form.formSection("", true)
            section.addRow(FormRow(Tags.LINEOFINTEREST.value, FormRowTypes.customSelector, getString(R.string.Interest), FormRowValueObject(null, filter.lineOfInterestName),
                spinnerArray = linesOfInterest.map { FormRowValueObject(it, separateTextBy(it.code, it.title, " | ")) }.toCollection(
                    ArrayList())))
            form.addFormSection(section)
        }

        // Sources
        section = form.formSection(getString(R.string.Sources))
        // Built the same way as the statuses checklist, but checked against the filter's source
        // codes.
        section.addRow(
            FormRow(
                Tags.SOURCES.value,
                FormRowTypes.checkBoxList,
                spinnerArray = availableServerSources.map { FormRowValueObject(CheckListItem(it.code, filter.source.contains(it.code)), resources.stringFromResourcesByName(it.description) ?: it.description) }
                    .toCollection(ArrayList())
            )
        )
        form.addFormSection(section)

        // FIN
        this.createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        // Clears focus before opening any picker, so a text field being edited loses focus first.
        clearFocus()
        when (row.tag) {
            Tags.LINEOFINTEREST.value, Tags.ZONE.value -> {
                // The zone and line-of-interest rows both open the generic selector over the row's
                // own options.
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            Tags.ATTENDED_BY.value, Tags.REPS.value -> {
                // Both rep rows open FormUserHelper over the loaded reps. This fragment is passed
                // in along with the row's position.
                FormUserHelper(
                    row.title,
                    null,
                    reps,
                    row,
                    rowPosition,
                    sectionPosition,
                    this
                ).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            else -> {}
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // A null value is ignored entirely, so no field is cleared to null here. Values of an
        // unexpected type fall back per field: text and zone become "", the rep fields become null
        // and qualified becomes All.
        if (newValue != null) {
            when (row.tag) {
                Tags.CODE.value -> {
                    filter.code = newValue as? String ?: ""
                }
                Tags.SUBJECT.value -> {
                    filter.subject = newValue as? String ?: ""
                }
                Tags.ACCOUNT.value -> {
                    filter.account = newValue as? String ?: ""
                }
                Tags.ZONE.value -> {
                    with (newValue as? FormRowValueObject) {
                        filter.zoneCode = (this?.value as? String) ?: ""
                        // Redraws the zone row with the chosen option so its label updates.
                        reloadRow(row, this)
                    }
                }
                Tags.STATUS.value -> {
                    if (newValue is ArrayList<*>) {
                        // Keeps only the codes of checked items. For example, items A checked, B
                        // unchecked and C checked give ["A", "C"]. A value that is not an
                        // ArrayList leaves the statuses unchanged.
                        filter.status = ArrayList(newValue.filterIsInstance<CheckListItem>().filter { it.checked }.map { it.code })
                    }
                }
                Tags.SOURCES.value -> {
                    if (newValue is ArrayList<*>) {
                        filter.source = ArrayList(newValue.filterIsInstance<CheckListItem>().filter { it.checked }.map { it.code })
                    }
                }
                Tags.REPS.value -> {
                    with (newValue as? FormRowValueObject) {
                        filter.rep = this?.value as? Rep
                        reloadRow(row, this)
                    }
                }
                Tags.ATTENDED_BY.value -> {
                    with (newValue as? FormRowValueObject) {
                        filter.attendedBy = this?.value as? Rep
                        reloadRow(row, this)
                    }

                }
                Tags.IS_QUALIFIED.value -> {
                    // Anything other than a LeadQualified value resets the filter to All.
                    filter.qualified = (newValue as? FormRowValueObject)?.value as? LeadQualified ?: LeadQualified.All
                }
                Tags.CREATE_DATE.value -> {
                    // A value that is not a Date sets the create date to null.
                    filter.create = newValue as? Date
                }
                Tags.LINEOFINTEREST.value -> {
                    with (newValue as? FormRowValueObject) {
                        // Only the title is saved to the filter. If the value is not a
                        // LinesOfInterestItem, neither the filter nor the row changes.
                        with(this?.value as? LinesOfInterestItem) {
                            this?.let {
                                filter.lineOfInterestName = it.title
                                // The row is redrawn with a new value object whose label joins the
                                // code and title with " | ".
                                reloadRow(row, FormRowValueObject(this, separateTextBy(it.code, it.title, " | ")))
                            }
                        }
                    }
                }
            }

        }
    }
}
