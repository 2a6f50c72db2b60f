/*
 * Shows a dialog form that closes a case. It offers the project's resolution options in a spinner
 * and a free-text information field. setupForm builds the rows and preselects the first
 * resolution, writing it into case.resolution at once. onValueChange keeps case.resolution and the
 * description text in step with what the user enters. On the toolbar save item, save sets the
 * status, date, description and closed flag, updates the case through CaseController, requests a
 * sync push, notifies the listener and dismisses the dialog.
 */
package net.alvedor.repcamp.ui.cases.form

import android.app.Dialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import java.util.ArrayList
import java.util.Date
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.CaseStatusDefaultCode
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class CaseCloseStatusForm(val case: Case, val listener: CaseStatusFormListener?) : FormBuilder() {

  /**
   * Holds the information row's text and is written into resolutionDescription on save; it stays
   * empty if the user never types.
   */
  private var discardDescription = ""

  /**
   * Set by save so that further taps do nothing; it is only cleared in onViewCreated.
   */
  private var performingAction = false

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Back dismisses without saving, but any resolution already written to case by setupForm or
    // onValueChange stays on that object.
    return object : Dialog(requireContext(), theme) {
      override fun onBackPressed() {
        shouldDismiss()
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    performingAction = false
    setToolbar()
  }

  private fun setToolbar() {
    // The menu is cleared first so that recreating the view does not inflate the menu items twice.
    binding.toolbar.menu.clear()
    binding.toolbar.inflateMenu(R.menu.form_menu)
    binding.toolbar.title = getString(R.string.Closing_case)
    binding.toolbar.setOnMenuItemClickListener { item: MenuItem? ->
      if (item?.itemId == R.id.save_btt) {
        save()
      }
      // Every menu click is reported as handled, including items other than save.
      true
    }
  }

  override fun setupForm() {
    super.setupForm()
    // A fresh FormManager replaces any form built earlier.
    form = FormManager()
    val infoSection = form.formSection(getString(R.string.Close_info))
    // resolution options of the case's project, labelled from resources when a matching string exists
    val resolutionStatuses = CaseController.sharedInstance().getCaseResolutions(case.projectCode)
    if (resolutionStatuses.isNotEmpty()) {
      val options = ArrayList<FormRowValueObject>()
      for (resolutionStatus in resolutionStatuses) {
        // Falls back to the raw description when no resource string has that name.
        val localisedString = stringFromResourcesByName(resources, resolutionStatus.description)
            ?: resolutionStatus.description
        val option = FormRowValueObject(resolutionStatus, localisedString)
        options.add(option)
      }
      val resolutionRow = FormRow(Tags.CLOSE_STATUS.value,
          FormRowTypes.spinner, getString(R.string.Resolution_status), spinnerArray = options)
      if (resolutionStatuses.isNotEmpty()) {
        resolutionRow.rowValue = FormRowValueObject(resolutionStatuses.first(),
            stringFromResourcesByName(resources, resolutionStatuses.first().description)
                ?: resolutionStatuses.first().description)
        // The first option is stored on the case here, so saving without touching the spinner
        // still records a resolution.
        case.resolution = resolutionStatuses.first()
      }
      infoSection.addRow(resolutionRow)
    }

    val infoRow = FormRow(Tags.STATUS_DESCRIPTION.value,
        FormRowTypes.textArea, getString(R.string.Information))
    infoSection.addRow(infoRow)

    form.addFormSection(infoSection)
    // createForm runs only after every section has been added.
    this.createForm()
  }

  override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
    super.onValueChange(row, newValue, rowPosition, sectionPosition)
    // Null values are ignored, so clearing a row keeps the last value.
    if (newValue != null) {
      when {
        row.tag == Tags.CLOSE_STATUS.value -> {
          val rowValue = newValue as? FormRowValueObject
          // A value that is not an Aux sets the resolution to null.
          case.resolution = rowValue?.value as? Aux
        }
        row.tag == Tags.STATUS_DESCRIPTION.value -> {
          // A non-String value is stored as an empty description.
          discardDescription = newValue as? String ?: ""
        }
      }
    }
  }

  private fun save() {
    if (!performingAction) {
      performingAction = true
      // If the project has no status with the solved default code, the case keeps its current
      // status.
      val status = CaseController.sharedInstance().getCaseStatus(case.projectCode, CaseStatusDefaultCode.solved.value)
      if (status != null) {
        case.status = status
      }
      case.resolutionDate = Date()
      case.resolutionDescription = discardDescription
      case.closed = true
      // The local update, push and listener call all finish before the dialog is dismissed.
      updateAndPush()
      shouldDismiss()
    }
  }

  private fun updateAndPush() {
    CaseController.sharedInstance().update(case)
    // The callback only prints whether the returned guid matches the case GUID; it has no effect
    // on the form.
    SyncOnDemandController.push(case.GUID, SyncItem.cases) { _, guid ->
      val message = "Ha anat bé --> " + (case.GUID == guid)
      System.out.print(message)
    }
    listener?.updateCase(case)
  }

  private fun shouldDismiss() {
    dialog?.dismiss()
  }

  /**
   * These tag strings link each row to its branch in onValueChange, so the two values must stay
   * distinct.
   */
  private enum class Tags(val value: String) {
    CLOSE_STATUS("Close_status"), STATUS_DESCRIPTION("status_description")
  }

  interface CaseStatusFormListener {
    fun updateCase(case: Case)
  }

  companion object {
    val TAG: String = "CaseCloseStatusForm"
  }
}
