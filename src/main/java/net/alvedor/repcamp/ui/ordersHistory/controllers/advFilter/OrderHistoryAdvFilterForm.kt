/*
 * Builds a modal advanced-filter form for the order history on top of FormBuilder, and edits the
 * given OrderHistoryFilter in place. When attached, it loads the status options for orderType from
 * OrderQuoteHistoryController behind a loading dialog. setupForm then builds the date, account and
 * status sections from the filter's current values. Each row edit passes through onValueChange
 * into the filter. Saving or clearing passes that same filter object to
 * listener.loadAdvancedFilter and closes the dialog.
 */
package net.alvedor.repcamp.ui.ordersHistory.controllers.advFilter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.OrderHistoryFilter
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.OrderType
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

class OrderHistoryAdvFilterForm(var filter: OrderHistoryFilter, var orderType: OrderType, val listener: OrderHistoryAdvFilterFormInterface?): FormBuilder(true) {

    /**
     * Status options shown as checkboxes. This list is filled asynchronously in onAttach, and
     * setupForm uses whatever it holds at the moment it runs.
     */
    private var availableServerStatuses: ArrayList<Aux> = arrayListOf()
    private var serverStatuses: ArrayList<String> = arrayListOf()


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overrides back press on the dialog so that it goes through shouldDismiss, which only
        // closes the dialog and does not notify the listener.
        return object : Dialog(this.requireContext(), this.theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val loadingDialog = LoadingDialog(this.requireContext())
        loadingDialog.startLoadingDialog(true)
        // The loading dialog is closed only after getAllStatus returns. If that call throws, the
        // coroutine stops before it reaches the dismissal.
        MainScope().launch {
            availableServerStatuses = OrderQuoteHistoryController.getAllStatus(orderType)
            serverStatuses = filter.serverStatus
            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()

        // The clear button shows only when the filter reports that at least one filter is active.
        binding.clearFilters.visibility = if (!filter.isSomeFilterActive) View.GONE else View.VISIBLE
        binding.clearFilters.setOnClickListenerWithDebounce {
            // Clearing resets the filter and hands it straight to the listener, with no date
            // check.
            filter.clear()
            listener?.loadAdvancedFilter(filter)
            this.dialog?.dismiss()
        }
    }

    private fun setToolbar() {
        binding.toolbar.title = getString(R.string.Advanced_filter)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.setOnMenuItemClickListener { item ->
            if (item?.itemId == R.id.save_btt) {
                // The date check runs only when both dates are set. For example, a from date later
                // than the to date shows an error toast and keeps the dialog open.
                if (filter.from != null && filter.to != null && filter.from!! > filter.to!!) {
                    CustomToast.make(
                        this.requireContext(),
                        getString(R.string.Start_date_must_be_before_end_date),
                        isError = true
                    )
                } else {
                    listener?.loadAdvancedFilter(filter)
                    this.dialog?.dismiss()
                }
            }
            // Returns true for every menu item, so any click counts as handled, even when it is
            // not the save button.
            return@setOnMenuItemClickListener true
        }
    }

    override fun setupForm() {
        super.setupForm()
        // A new FormManager on each call means rows are always rebuilt from the filter's current
        // state.
        form = FormManager()

        val datesSection = form.formSection(getString(R.string.Filter_by_dates))
        datesSection.addRow(
            FormRow(
                Tags.FROM_DATE.value,
                FormRowTypes.datePicker,
                getString(R.string.From)
            ).apply {
                  // A row gets a preset value only when the filter holds one; otherwise the picker
                  // starts empty.
                  filter.from?.let {
                      this.rowValue = FormRowValueObject(it)
                  }
            }
        )
        datesSection.addRow(
            FormRow(
                Tags.TO_DATE.value,
                FormRowTypes.datePicker,
                getString(R.string.To)
            ).apply {
                filter.to?.let {
                    this.rowValue = FormRowValueObject(it)
                }
            }
        )
        form.addFormSection(datesSection)

        val accountSection = form.formSection("", true)
        accountSection.addRow(
            FormRow(
                Tags.ACCOUNT.value,
                FormRowTypes.customSelector,
                getString(R.string.Account)
            ).apply {
                filter.account?.let {
                    // Stores the Account object as the value, with mainName as the text shown.
                    this.rowValue = FormRowValueObject(it, it.mainName)
                }
            }
        )
        form.addFormSection(accountSection)

        val statusSection = form.formSection(getString(R.string.Statuses))
        statusSection.addRow(FormRow(
            Tags.STATUS.value,
            FormRowTypes.checkBoxList,
            spinnerArray = ArrayList(availableServerStatuses.map {
                // A status is checked when its code is already in filter.serverStatus. Its label
                // is the string resource named by its description, or the raw description if no
                // such resource exists.
                FormRowValueObject(CheckListItem(it.code, filter.serverStatus.contains(it.code)), resources.stringFromResourcesByName(it.description) ?: it.description)
            })
        ))
        form.addFormSection(statusSection)

        createForm()
    }

    override fun onClickListener(row: FormRow, rPosition: Int, sPosition: Int) {
        super.onClickListener(row, rPosition, sPosition)
        clearFocus()

        when (row.tag) {
            Tags.ACCOUNT.value -> {
                // Opens the account picker with this form as listener, passing the row and section
                // positions so the result comes back to this row.
                FormAccountHelper(title = row.title, row = row, rowPosition = rPosition, sectionPosition = sPosition, listener = this).show(parentFragmentManager.beginTransaction(), "FormAccountHelper")
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue : Any?, rPosition: Int, sPosition: Int) {
        super.onValueChange(row, newValue, rPosition, sPosition)

        // A null value is ignored entirely, so the filter keeps its earlier value for that row.
        newValue?.let {
            when (row.tag) {
                Tags.ACCOUNT.value -> {
                    // The account is cleared first, then set again only when the value is a
                    // FormRowValueObject that wraps an Account. Any other value leaves the account
                    // cleared.
                    filter.setAccountAndApportunity(null, false, null, false)
                    ((newValue as? FormRowValueObject)?.value as? Account)?.let {
                        filter.setAccountAndApportunity(it, false, null, false)
                        reloadRow(row, newValue as? FormRowValueObject)
                    }
                }
                Tags.FROM_DATE.value -> {
                    // A value that is not a Date sets this bound to null.
                    filter.from = newValue as? Date
                }
                Tags.TO_DATE.value -> {
                    filter.to = newValue as? Date
                }
                Tags.STATUS.value -> {
                    // Keeps the codes of checked items only. For example, [A checked, B unchecked,
                    // C checked] gives ["A", "C"]. Values that are not lists are ignored.
                    if (newValue is java.util.ArrayList<*>) {
                        val checkList = ArrayList(newValue.filterIsInstance<CheckListItem>())
                        val activeList = checkList.filter {
                            it.checked
                        }
                        val codeSequence = activeList.map {
                            it.code
                        }
                        filter.setServerStatuses(ArrayList(codeSequence))
                    }
                }
            }
        }
    }

    private fun shouldDismiss() {
        dialog?.dismiss()
    }


    /**
     * These strings link each row to its branch in onClickListener and onValueChange, so each
     * value must be unique.
     */
    private enum class Tags(val value: String) {
        ACCOUNT("account"),
        FROM_DATE("fromDate"),
        TO_DATE("toDate"),
        STATUS("status");
    }

    companion object {
        val TAG: String = "OrderHistoryAdvFilterForm"
    }

    /**
     * Receives the same filter instance that the form edited.
     */
    interface OrderHistoryAdvFilterFormInterface {
        fun loadAdvancedFilter(filter: OrderHistoryFilter)
    }
}
