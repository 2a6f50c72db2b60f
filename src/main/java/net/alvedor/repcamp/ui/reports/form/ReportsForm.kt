/*
 * Builds a filter dialog for a general report and hands the chosen filters to a listener when the
 * done button is tapped. Constructor arguments seed the filter state: date range, sum column, rep,
 * result count and the section switches held on reportHTMLContent. setupForm picks one of three
 * layouts by report type, each built from that state, and onValueChange writes every edited row
 * back into the same fields, matched by Tags strings. onViewCreated must run before the done
 * button is used, because it sets allMyTeam, which the done handler compares against. Permission
 * checks decide which switch rows appear, and the flag behind each hidden switch is forced to
 * false.
 */
package net.alvedor.repcamp.ui.reports.form

import android.os.Bundle
import android.view.View
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.ReportHTMLContent
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.application.reports.GeneralReport
import net.alvedor.repcamp.domain.application.reports.GeneralReportType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import java.util.Date

/**
 * Defaults when the caller passes nothing: fromDate is the start of today, toDate the end of
 * today, the sum column is amount with money display on, take is 20 and selectedRep is a fresh
 * Rep(). The listener receives the final values; with a null listener the done button only
 * dismisses.
 */
class ReportsForm(
    val report: GeneralReport,
    var reportHTMLContent: ReportHTMLContent? = null,
    var fromDate: Date? = Date().dateAtStartOfDay(),
    var toDate: Date? = Date().dateAtEndOfDay(),
    var sumColumn: ReportsRepoColumnName = ReportsRepoColumnName.amount,
    var showingValueIsMoney: Boolean = true,
    var selectedRep: Rep? = Rep(),
    var take: Int? = 20,
    val listener: ReportsFormInterface?
) : FormBuilder() {

    /**
     * Team members from RepController, with the allMyTeam entry inserted at index 0. The rep
     * picker gets a copy of this list.
     */
    private var reps: ArrayList<Rep> = arrayListOf()
    /**
     * Set while building the Activities section to the switch row just created, before that row is
     * added.
     */
    private var rowShowWorklog: FormRow? = null
    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException, so the
     * done handler depends on onViewCreated having run.
     */
    lateinit var allMyTeam: Rep

    /**
     * Calls super first, then builds the team list with its "All My Team" entry, then configures
     * the toolbar whose done handler reads allMyTeam.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        allMyTeam = Rep(getString(R.string.All_My_Team))
        // This fixed GUID is what the done handler compares against to tell the "All My Team"
        // entry apart from a real rep.
        allMyTeam.GUID = "all_reps"
        reps = RepController.getMyTeam()
        // Index 0 puts the "All My Team" choice ahead of every real team member in the picker.
        reps.add(0, allMyTeam)
        setToolbar()
    }

    /**
     * Sets the title, makes navigation dismiss the dialog, and inflates the done menu whose click
     * delivers the filters.
     */
    private fun setToolbar() {
        binding.toolbar.title = when (report.type) {
            GeneralReportType.generalActivity -> getString(R.string.General_activity_report)
            GeneralReportType.topCustomers -> getString(R.string.List_of_top_customers)
            GeneralReportType.topProducts -> getString(R.string.List_of_top_products)
            GeneralReportType.deliveryNotes -> getString(R.string.Delivery_notes)
            GeneralReportType.customersWithNoSales -> getString(R.string.Customers_with_no_sales)
            // Label from view permissions: both order and quote view give "Orders/Quotes", only
            // one gives that one, and neither leaves an empty string inside the formatted title.
            GeneralReportType.allOrders -> {
                var type = ""
                if (LoginController.sharedInstance()
                        .hasPermissions(Permission.order_View) && LoginController.sharedInstance()
                        .hasPermissions(Permission.quote_View)
                ) {
                    type = getString(R.string.Orders) + "/" + getString(R.string.Quotes)
                } else if (LoginController.sharedInstance().hasPermissions(Permission.order_View)) {
                    type = getString(R.string.Orders)
                } else if (LoginController.sharedInstance()
                        .hasPermissions(Permission.quote_View)
                ) {
                    type = getString(R.string.Quotes)
                }
                // Substitutes the permission-based label into the localized template.
                String.format(getString(R.string.Orders_history_report), type)
            }
            else -> ""
        }
        binding.toolbar.title = report.title
        binding.toolbar.setNavigationOnClickListener { dialog?.dismiss() }
        binding.toolbar.inflateMenu(R.menu.ok_toolbar)
        // The icon can be null, hence the safe call before tinting it with fontColor.
        binding.toolbar.menu.findItem(R.id.done_btt).icon?.setTint(
            requireContext().getColor(R.color.fontColor)
        )
        // On done, the dialog is dismissed and the current field values go to the listener. The
        // "All My Team" entry is sent as null: if the user picked it, its GUID "all_reps" equals
        // allMyTeam.GUID, so selectedRep becomes null. Any other rep, including the default Rep(),
        // is passed as it stands.
        binding.toolbar.setOnMenuItemClickListener {
            if (it?.itemId == R.id.done_btt) {
                dialog?.dismiss()
                listener?.selectedFilters(
                    report,
                    reportHTMLContent,
                    fromDate,
                    toDate,
                    sumColumn,
                    showingValueIsMoney,
                    if (selectedRep?.GUID != allMyTeam.GUID) selectedRep else null,
                    take
                )
            }
            // Returning true marks every menu click as consumed, not only the done item.
            true
        }
    }

    /**
     * Chooses the layout by report type. Types not listed get only what super.setupForm does,
     * since createForm is called only inside the three layout builders.
     */
    override fun setupForm() {
        super.setupForm()
        when (report.type) {
            GeneralReportType.generalActivity -> {
                setupFormForManageRapport()
            }
            GeneralReportType.topCustomers, GeneralReportType.topProducts -> {
                setupFormForTopCustomersItems()
            } GeneralReportType.deliveryNotes, GeneralReportType.customersWithNoSales, GeneralReportType.allOrders -> {
                setupFormForDeliveryNotesAndWithNoSalesAndOrders()
            }
            else -> {}
        }
    }

    /**
     * General activity layout. Each section is built with formSection, filled, then added with
     * form.addFormSection, so sections appear in the order written. Each switch either shows its
     * current flag from reportHTMLContent or, without the permission, has that flag set to false,
     * so the listener never receives true for a hidden section. When reportHTMLContent is null,
     * switches start from a null value and nothing is written.
     */
    private fun setupFormForManageRapport() {
        // A new FormManager replaces any form built earlier, so calling setupForm again rebuilds
        // from the current fields.
        form = FormManager()
        form.formSection(getString(R.string.Date_Range)).apply {
            addRow(
                FormRow(
                    tag = Tags.FROM_DATE.value,
                    type = FormRowTypes.dateTimePicker,
                    title = getString(R.string.From_date),
                    rowValue = FormRowValueObject(fromDate?.let {
                        it.dateAtStartOfDay()
                    })
                )
            )
            addRow(
                FormRow(
                    tag = Tags.TO_DATE.value,
                    type = FormRowTypes.dateTimePicker,
                    title = getString(R.string.To_date),
                    rowValue = FormRowValueObject(toDate?.let { it.dateAtEndOfDay() })
                )
            )
        }.apply { form.addFormSection(this) }

        // The Activities section is added only if at least one of its rows can appear: task view,
        // appointment view, or payments collection enabled.
        if (LoginController.sharedInstance()
                .hasPermissions(Permission.task_View) || LoginController.sharedInstance()
                .hasPermissions(Permission.appointment_View) || UserSettings.enablePaymentsCollection()
        ) {
            form.formSection(getString(R.string.Activities)).apply {
                if (LoginController.sharedInstance()
                        .hasPermissions(Permission.task_View) || LoginController.sharedInstance()
                        .hasPermissions(Permission.appointment_View)
                ) {
                    // One worklog switch stands for task and appointment view. Without either
                    // permission, the worklog, task and appointment flags are all cleared
                    // together.
                    rowShowWorklog = FormRow(
                        tag = Tags.SHOW_WORKLOG.value,
                        type = FormRowTypes.switch,
                        title = getString(R.string.Worklog_report),
                        rowValue = FormRowValueObject(reportHTMLContent?.showWorkLogs),
                    )
                    addRow(rowShowWorklog!!)
                } else {
                    reportHTMLContent?.showWorkLogs = false
                    reportHTMLContent?.showTasks = false
                    reportHTMLContent?.showAppointments = false
                }

                // The collected switch depends only on the payments collection setting, not on a
                // permission.
                if (UserSettings.enablePaymentsCollection()) {
                    rowShowWorklog = FormRow(
                        tag = Tags.SHOW_COLLECTED.value,
                        type = FormRowTypes.switch,
                        title = getString(R.string.Show_collected),
                        rowValue = FormRowValueObject(reportHTMLContent?.showCollected),
                    )
                    addRow(rowShowWorklog!!)
                } else {
                    reportHTMLContent?.showCollected = false
                }

            }.apply { form.addFormSection(this) }
        }

        // Sales appears if any of order create, quote create or opportunity view is held. Inside
        // it, each row is checked again so only the permitted switches are shown.
        if (LoginController.sharedInstance()
                .hasPermissions(Permission.order_Create) || LoginController.sharedInstance()
                .hasPermissions(Permission.quote_Create) || LoginController.sharedInstance()
                .hasPermissions(Permission.opportunity_View)
        ) {
            form.formSection(getString(R.string.Sales)).apply {
                if (LoginController.sharedInstance().hasPermissions(Permission.order_Create)) {
                    addRow(
                        FormRow(
                            tag = Tags.SHOW_ORDERS.value,
                            type = FormRowTypes.switch,
                            title = getString(R.string.Show_orders),
                            rowValue = FormRowValueObject(reportHTMLContent?.showOrders)
                        )
                    )
                } else {
                    reportHTMLContent?.showOrders = false
                }
                if (LoginController.sharedInstance().hasPermissions(Permission.quote_Create)) {
                    addRow(
                        FormRow(
                            tag = Tags.SHOW_QUOTES.value,
                            type = FormRowTypes.switch,
                            title = getString(R.string.Show_quotes),
                            rowValue = FormRowValueObject(reportHTMLContent?.showQuotes)
                        )
                    )
                } else {
                    reportHTMLContent?.showQuotes = false
                }
                if (LoginController.sharedInstance().hasPermissions(Permission.opportunity_View)) {
                    addRow(
                        FormRow(
                            tag = Tags.SHOW_OPPORTUNITIES.value,
                            type = FormRowTypes.switch,
                            title = getString(R.string.Show_Opportunities),
                            rowValue = FormRowValueObject(reportHTMLContent?.showOpportunities)
                        )
                    )
                } else {
                    reportHTMLContent?.showOpportunities = false
                }
            }.apply {
                form.addFormSection(this)
            }
        }

        // Accounts follows the same pattern: the section needs any one of the three create
        // permissions, and each row is gated by its own.
        if (LoginController.sharedInstance()
                .hasPermissions(Permission.customer_Create) || LoginController.sharedInstance()
                .hasPermissions(Permission.prospect_Create) || LoginController.sharedInstance()
                .hasPermissions(Permission.contact_Create)
        ) {
            form.formSection(getString(R.string.Accounts)).apply {
                if (LoginController.sharedInstance().hasPermissions(Permission.customer_Create)) {
                    addRow(
                        FormRow(
                            tag = Tags.SHOW_CUSTOMERS.value,
                            type = FormRowTypes.switch,
                            title = getString(R.string.Show_Customers),
                            rowValue = FormRowValueObject(reportHTMLContent?.showCustomers)
                        )
                    )
                } else {
                    reportHTMLContent?.showCustomers = false
                }
                if (LoginController.sharedInstance().hasPermissions(Permission.prospect_Create)) {
                    addRow(
                        FormRow(
                            tag = Tags.SHOW_PROSPECTS.value,
                            type = FormRowTypes.switch,
                            title = getString(R.string.Show_Prospects),
                            rowValue = FormRowValueObject(reportHTMLContent?.showProspects)
                        )
                    )
                } else {
                    reportHTMLContent?.showProspects = false
                }
                if (LoginController.sharedInstance().hasPermissions(Permission.contact_Create)) {
                    addRow(
                        FormRow(
                            tag = Tags.SHOW_CONTACTS.value,
                            type = FormRowTypes.switch,
                            title = getString(R.string.Show_Contacts),
                            rowValue = FormRowValueObject(reportHTMLContent?.showContacts)
                        )
                    )
                } else {
                    reportHTMLContent?.showContacts = false
                }
            }.apply {
                form.addFormSection(this)
            }
        }
        // Marketing holds a single leads switch, so the section and the flag share one permission
        // check.
        if (LoginController.sharedInstance().hasPermissions(Permission.lead_View)) {
            form.formSection(getString(R.string.Marketing)).apply {
                addRow(
                    FormRow(
                        tag = Tags.SHOW_LEADS.value,
                        type = FormRowTypes.switch,
                        title = getString(R.string.Show_Leads),
                        rowValue = FormRowValueObject(reportHTMLContent?.showLeads)
                    )
                )
            }.apply { form.addFormSection(this) }
        } else {
            reportHTMLContent?.showLeads = false
        }

        // Customer service holds only the work orders switch, gated by work order create
        // permission.
        if(LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)){
            form.formSection(getString(R.string.Customer_service)).apply {
                addRow(
                    FormRow(
                        tag = Tags.SHOW_WORK_ORDERS.value,
                        type = FormRowTypes.switch,
                        title = getString(R.string.Show_WorkOrders),
                        rowValue = FormRowValueObject(reportHTMLContent?.showWorkOrders)
                    )
                )
            }.apply { form.addFormSection(this) }
        }else{
            reportHTMLContent?.showWorkOrders = false
        }

        // Renders the form once all sections are in place; sections added after this call are not
        // covered here.
        createForm()
    }

    /**
     * Layout for top customers and top products: a date range, a spinner choosing what to sum, a
     * rep selector and a result count spinner.
     */
    private fun setupFormForTopCustomersItems() {
        form = FormManager()
        form.formSection(getString(R.string.Date_Range)).apply {
            addRow(
                FormRow(
                    tag = Tags.FROM_DATE.value,
                    type = FormRowTypes.dateTimePicker,
                    title = getString(R.string.From_date),
                    rowValue = FormRowValueObject(fromDate?.let {
                        it.dateAtStartOfDay()
                    })
                )
            )
            addRow(
                FormRow(
                    tag = Tags.TO_DATE.value,
                    type = FormRowTypes.dateTimePicker,
                    title = getString(R.string.To_date),
                    rowValue = FormRowValueObject(toDate?.let {
                        it.dateAtEndOfDay()
                    })
                )
            )
        }.apply { form.addFormSection(this) }

        form.formSection("", true).apply {
            val valueList = ArrayList<FormRowValueObject>()
            // Spinner values are the strings "amount" and "quantity". The preselected entry is the
            // one matching sumColumn.value; if none matches, the row starts with a null value.
            valueList.add(FormRowValueObject("amount", AppDelegate.res.getString(R.string.By_amount)))
            valueList.add(FormRowValueObject(
                "quantity", AppDelegate.res.getString(R.string.By_quantity_of_items)
            ))

            addRow(FormRow(
                type = FormRowTypes.spinner,
                tag = Tags.FILTER_BY.value,
                title = getString(R.string.Filter_by),
                spinnerArray = valueList,
                rowValue = valueList.firstOrNull { it.value == sumColumn.value },
            ))
        }.apply { form.addFormSection(this) }

        form.formSection("", true).apply {
            // Shows the selected rep's name, falling back to the "All My Team" label only when
            // selectedRep is null.
            addRow(FormRow(
                tag = Tags.REPS.value,
                title = getString(R.string.Reps),
                type = FormRowTypes.customSelector,
                rowValue = FormRowValueObject(
                    value = selectedRep,
                    displayText = selectedRep?.getName() ?: getString(R.string.All_My_Team)
                )
            ))
        }.apply { form.addFormSection(this) }


        form.formSection("", true).apply {
            // Result count options. The entry with a null value stands for no limit. With the
            // default take of 20, firstOrNull preselects "20"; a take of 25 would match nothing
            // and leave the row empty, while a null take matches the "All" entry.
            val takeList = ArrayList<FormRowValueObject>()
            takeList.add(FormRowValueObject(10, "10"))
            takeList.add(FormRowValueObject(20, "20"))
            takeList.add(FormRowValueObject(30, "30"))
            takeList.add(FormRowValueObject(50, "50"))
            takeList.add(FormRowValueObject(100, "100"))
            takeList.add(FormRowValueObject(1000, "1000"))
            takeList.add(FormRowValueObject(null, getString(R.string.All_takes)))

            addRow(FormRow(
                type = FormRowTypes.spinner,
                tag = Tags.TAKE.value,
                title = getString(R.string.Number_of_results),
                spinnerArray = takeList,
                rowValue = takeList.firstOrNull { it.value == take },
            ))
        }.apply { form.addFormSection(this) }

        createForm()
    }

    /**
     * Layout for delivery notes, customers with no sales and order history: only a From date (date
     * picker, no time) and the rep selector. toDate is not shown and keeps whatever value it had.
     */
    private fun setupFormForDeliveryNotesAndWithNoSalesAndOrders() {
        form = FormManager()
        form.formSection(getString(R.string.Date)).apply {
            addRow(
                FormRow(
                    tag = Tags.FROM_DATE.value,
                    type = FormRowTypes.datePicker,
                    title = getString(R.string.From_date),
                    rowValue = FormRowValueObject(fromDate?.let {
                        it.dateAtStartOfDay()
                    })
                )
            )
        }.apply { form.addFormSection(this) }

        form.formSection("", true).apply {
            addRow(FormRow(
                tag = Tags.REPS.value,
                title = getString(R.string.Reps),
                type = FormRowTypes.customSelector,
                rowValue = FormRowValueObject(
                    value = selectedRep,
                    displayText = selectedRep?.getName() ?: getString(R.string.All_My_Team)
                )
            ))

        }.apply { form.addFormSection(this) }

        createForm()
    }

    /**
     * Only the Reps row reacts here. It opens FormUserHelper with a copy of the team list, the row
     * and its positions, and this form as listener.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        if (row.tag == Tags.REPS.value) {
            val dialog = FormUserHelper(
                title = row.title,
                reps = ArrayList(reps),
                row = row,
                rowPosition = rowPosition,
                sectionPosition = sectionPosition,
                listener = this
            )
            // Shown through a new transaction on the parent fragment manager under
            // FormUserHelper's tag.
            dialog.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
        }
    }

    /**
     * Maps an edited row back to the matching field by tag. A null new value is ignored, so a
     * cleared row keeps the previous value. Switch values use a safe cast compared with true: true
     * stores true, and a non-Boolean value stores false.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        if (newValue == null) return

        when (row.tag) {
            Tags.SHOW_WORKLOG.value -> {
                reportHTMLContent?.showWorkLogs = newValue as? Boolean == true
            }
            Tags.SHOW_TASKS.value -> {
                reportHTMLContent?.showTasks = newValue as? Boolean == true
            }
            Tags.SHOW_APPOINTMENTS.value -> {
                reportHTMLContent?.showAppointments = newValue as? Boolean == true
            }
            Tags.SHOW_COLLECTED.value -> {
                reportHTMLContent?.showCollected = newValue as? Boolean == true
            }
            Tags.SHOW_ORDERS.value -> {
                reportHTMLContent?.showOrders = newValue as? Boolean == true
            }
            Tags.SHOW_QUOTES.value -> {
                reportHTMLContent?.showQuotes = newValue as? Boolean == true
            }
            Tags.SHOW_WORK_ORDERS.value -> {
                reportHTMLContent?.showWorkOrders = newValue as? Boolean == true
            }
            Tags.SHOW_LEADS.value -> {
                reportHTMLContent?.showLeads = newValue as? Boolean == true
            }
            Tags.SHOW_CUSTOMERS.value -> {
                reportHTMLContent?.showCustomers = newValue as? Boolean == true
            }
            Tags.SHOW_PROSPECTS.value -> {
                reportHTMLContent?.showProspects = newValue as? Boolean == true
            }
            Tags.SHOW_CONTACTS.value -> {
                reportHTMLContent?.showContacts = newValue as? Boolean == true
            }
            Tags.SHOW_OPPORTUNITIES.value -> {
                reportHTMLContent?.showOpportunities = newValue as? Boolean == true
            }
            // Date rows store the picked Date directly into the range sent on done.
            Tags.FROM_DATE.value -> {
                fromDate = newValue as Date
            }
            Tags.TO_DATE.value -> {
                toDate = newValue as Date
            }
            // Spinner rows deliver the chosen FormRowValueObject. Choosing "amount" sets
            // showingValueIsMoney to true and sumColumn to the amount column; choosing "quantity"
            // sets it false. A missing value becomes "" before ReportsRepoColumnName.getValue is
            // called.
            Tags.FILTER_BY.value -> {
                showingValueIsMoney = ((newValue as? FormRowValueObject)?.value as? String ?: "") == "amount"
                sumColumn = ReportsRepoColumnName.getValue((newValue as? FormRowValueObject)?.value as? String ?: "")
            }
            // The "All" entry carries a null value, so take becomes null; any other entry sets its
            // number, e.g. 50.
            Tags.TAKE.value -> {
                take = (newValue as? FormRowValueObject)?.value as? Int
            }
            // Only a non-null Rep replaces the selection, after which the row is reloaded so it
            // shows the new name.
            Tags.REPS.value -> {
                val rep = (newValue as? FormRowValueObject)?.value as? Rep
                if (rep != null) {
                    selectedRep = rep
                    reloadRow(row, newValue as? FormRowValueObject)
                }
            }
        }
    }

    /**
     * Receives the filter state on done. selectedRep is null when the whole team is chosen; take
     * is null for no limit.
     */
    interface ReportsFormInterface {
        fun selectedFilters(
            report: GeneralReport,
            reportHTMLContent: ReportHTMLContent?,
            fromDate: Date?,
            toDate: Date?,
            sumColumn: ReportsRepoColumnName,
            showingValueIsMoney: Boolean,
            selectedRep: Rep?,
            take: Int?
        )
    }

    /**
     * Row tags used when building rows and when dispatching in onValueChange. Each string must be
     * unique, or two rows would write to the same field.
     */
    private enum class Tags(val value: String) {
        FROM_DATE("from_date"),
        TO_DATE("to_date"),
        SHOW_ORDERS("show_orders"),
        SHOW_QUOTES("show_quotes"),
        SHOW_WORK_ORDERS("show_work_orders"),
        SHOW_COLLECTED("Show_collected"),
        SHOW_WORKLOG("Show_worklogs"),
        SHOW_TASKS("Show_tasks"),
        SHOW_APPOINTMENTS("Show_appointmentss"),
        SHOW_CUSTOMERS("Show_customers"),
        SHOW_PROSPECTS("Show_prospects"),
        SHOW_CONTACTS("Show_contacts"),
        SHOW_LEADS("Show_leads"),
        SHOW_OPPORTUNITIES("Show_opportunities"),
        FILTER_BY("filter_by"),
        TAKE("take"),
        REPS("reps")
    }
}
