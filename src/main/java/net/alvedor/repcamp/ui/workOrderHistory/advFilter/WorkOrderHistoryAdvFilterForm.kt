/*
 * Presents a dialog form that edits a WorkOrderHistoryFilter's date range, account and server
 * statuses. When the fragment attaches, it loads all statuses from WorkOrderController in a
 * coroutine and then builds the form sections from that list and the filter's current values. Each
 * row edit in onValueChange writes straight into the same filter instance. Saving checks the date
 * order and hands the filter to the listener. Clearing empties the filter and hands it over the
 * same way, and both paths then dismiss the dialog.
 */
package net.alvedor.repcamp.ui.workOrderHistory.advFilter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.api.services.WorkOrderHistoryFilter
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.CheckListItem
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * The filter passed in is mutated in place, so the listener receives the same object the caller
 * supplied.
 */
class WorkOrderHistoryAdvFilterForm(var filter: WorkOrderHistoryFilter, val listener: WorkOrderHistoryAdvFilterFormInterface?) :
    FormBuilder(true) {

	private var serverStatuses = arrayListOf<String>()
	/**
	 * Filled by getAllStatus; each entry becomes one checkbox in the status row.
	 */
	private var availableServerStatuses: ArrayList<Aux> = arrayListOf()

	companion object {
		val TAG: String = "WorkOrderHistoryAdvFilterForm"
	}

	private enum class Tags(val value: String) {
		ACCOUNT("account"),
		FROM_DATE("fromDate"),
		TO_DATE("toDate"),
		STATUS("status")
	}

	interface WorkOrderHistoryAdvFilterFormInterface {
		fun loadAdvancedFilter(filter: WorkOrderHistoryFilter)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Back presses go through shouldDismiss instead of the default handling.
		return object : Dialog(requireContext(), theme) {
			override fun onBackPressed() {
				shouldDismiss()
			}
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		/**Loading all available statuses*/
		val loader = LoadingDialog(requireContext()).apply {
			this.startLoadingDialog(true)
		}
		// The statuses must be loaded before setupForm runs, because the status row is built from
		// availableServerStatuses. The form is set up here only if the view already exists.
		MainScope().launch {
			availableServerStatuses = WorkOrderController.sharedInstance().getAllStatus()
			serverStatuses = filter.serverStatus
			if (view != null) setupForm()

			// The loader is dismissed after the form setup has finished.
			MainScope().launch {
				loader.dismissDialog()
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setToolbar()

		// The clear button is shown only if some filter was active when the view was created.
		binding.clearFilters.visibility = if (filter.isSomeFilterActive()) View.VISIBLE else View.GONE

		// Clearing notifies the listener with the emptied filter and closes the dialog without the
		// date check.
		binding.clearFilters.setOnClickListenerWithDebounce {
			filter.clear()
			listener?.loadAdvancedFilter(filter)
			dialog?.dismiss()
		}
	}

	private fun setToolbar() {
		binding.toolbar.title = getString(R.string.Advanced_filter)
		binding.toolbar.inflateMenu(R.menu.form_menu)
		binding.toolbar.setOnMenuItemClickListener {
			if (it?.itemId == R.id.save_btt) {
				//Verify dates
				if (filter.from != null && filter.to != null) {
					if (filter.from!!.compareTo(filter.to!!) > 0) {
						CustomToast.make(requireContext(), getString(R.string.Start_date_must_be_before_end_date), isError = true)
						return@setOnMenuItemClickListener true
					}
				}
				listener?.loadAdvancedFilter(filter)
				dialog?.dismiss()

			}
			// Every menu click is reported as consumed, including clicks on items other than save.
			true
		}
	}

	override fun setupForm() {
		super.setupForm()
		form = FormManager()

		//Dates section
		form.formSection(getString(R.string.Filter_by_dates)).apply {
			//From row
			this.addRow(FormRow(Tags.FROM_DATE.value, FormRowTypes.datePicker, getString(R.string.From)).apply {
				// Rows are pre-filled from the filter so the form reopens showing the current
				// criteria.
				if (filter.from != null) {
					this.setRowValue(FormRowValueObject(filter.from))
				}
			})
			//To row
			this.addRow(FormRow(Tags.TO_DATE.value, FormRowTypes.datePicker, getString(R.string.To)).apply {
				if (filter.to != null) {
					this.setRowValue(FormRowValueObject(filter.to))
				}
			})
		}.run {
			this@WorkOrderHistoryAdvFilterForm.form.addFormSection(this)
		}

		//Account section
		form.formSection("", true).apply {
			//Acc row
			this.addRow(FormRow(Tags.ACCOUNT.value, FormRowTypes.customSelector, getString(R.string.Account)).apply {
				filter.account?.let { account ->
					this.setRowValue(FormRowValueObject(account, account.mainName))
				}
			})
		}.run {
			this@WorkOrderHistoryAdvFilterForm.form.addFormSection(this)
		}

		//Statuses section
		form.formSection(getString(R.string.Statuses)).apply{
			this.addRow(FormRow(
				Tags.STATUS.value,
				FormRowTypes.checkBoxList,
				spinnerArray = ArrayList(availableServerStatuses.map {
					// Each status is keyed by its code and checked if the filter already contains
					// it. Its label comes from the string resource named by its description, or
					// the raw description if no such resource resolves.
					FormRowValueObject(CheckListItem(it.code, filter.serverStatus.contains(it.code)), resources.stringFromResourcesByName(it.description) ?: it.description)
				})
			))
		}.run {
			this@WorkOrderHistoryAdvFilterForm.form.addFormSection(this)
		}

		createForm()
	}

	override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
		super.onClickListener(row, rowPosition, sectionPosition)
		clearFocus()

		when (row.tag) {
			Tags.ACCOUNT.value -> {
				// The account picker gets this form as its listener, along with the row's
				// position.
				FormAccountHelper(
					row = row, rowPosition = rowPosition, sectionPosition = sectionPosition,
					listener = this, title = row.title
				).show(parentFragmentManager.beginTransaction(), "FormAccountHelper")
			}
		}
	}

	override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
		super.onValueChange(row, newValue, rowPosition, sectionPosition)
		// A null value leaves the filter unchanged, so it never clears an existing date or
		// account.
		if (newValue == null) return
		when (row.tag) {
			Tags.ACCOUNT.value -> {
				// The account is reset first. If the new value is not a FormRowValueObject holding
				// an Account, the early return leaves the filter with no account.
				filter.setAccount(null)
				val rowValue = newValue is FormRowValueObject
				val account = (newValue as? FormRowValueObject?)?.value as? Account? ?: return

				filter.setAccount(account)
				reloadRow(row, value = if (rowValue) newValue as FormRowValueObject else null)
			}

			Tags.FROM_DATE.value -> {
				// A value that is not a Date sets the bound to null.
				filter.from = newValue as? Date
			}

			Tags.TO_DATE.value -> {
				filter.to = newValue as? Date
			}

			Tags.STATUS.value -> {
				if (newValue is ArrayList<*>) {
					// Only checked items' codes are kept. For example, A checked, B unchecked and
					// C checked becomes [A, C].
					filter.setServerStatuses(ArrayList(ArrayList(newValue.filterIsInstance<CheckListItem>()).filter{it.checked}.map { it.code }))
				}
			}
		}
	}


	private fun shouldDismiss() {
		dialog?.dismiss()
	}


}
