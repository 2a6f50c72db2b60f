package net.alvedor.repcamp.api.services

import android.content.Context
import java.util.ArrayList
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.application.reports.GeneralReport
import net.alvedor.repcamp.domain.application.reports.GeneralReportType
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.TaskType
import okhttp3.internal.toHexString

class ReportsController {

    fun getListOfGeneralReports(): ArrayList<GeneralReport> {
        //method to get list of general reports

        val items = ArrayList<GeneralReport>()
        // Sales reports need both the customer view and the sales statistics permissions. Either
        // one alone hides every entry guarded by this flag.
        val isSalesAllowed =
            LoginController.sharedInstance()
                .hasPermissions(Permission.customer_View)
                    &&
                    LoginController.sharedInstance()
                        .hasPermissions(Permission.customer_Statistics_Sale_View)


        //general activity report
        items.add(
            GeneralReport(
                title = AppDelegate.res.getString(R.string.General_activity_report),
                description = AppDelegate.res.getString(R.string.Report_of_user_activity_between_two_dates),
                reportType = GeneralReportType.generalActivity
            )
        )


        // Each sales entry repeats the same check, so the list order stays fixed. Any entry can be
        // moved or regated on its own.
        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Sales_earnings),
                    description = AppDelegate.res.getString(R.string.Sales_earnings_description),
                    reportType = GeneralReportType.graphics
                )
            )
        }

        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.List_of_top_customers),
                    description = AppDelegate.res.getString(R.string.by_total_amount_num_docs_items_btn_dates),
                    reportType = GeneralReportType.topCustomers
                )
            )
        }

        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.List_of_top_products),
                    description = AppDelegate.res.getString(R.string.by_total_amount_num_items_btn_dates),
                    reportType = GeneralReportType.topProducts
                )
            )
        }


        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Delivery_notes),
                    description = AppDelegate.res.getString(R.string.Delivery_notes_by_date),
                    reportType = GeneralReportType.deliveryNotes
                )
            )
        }


        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Customers_with_Outstanding_Orders),
                    description = AppDelegate.res.getString(R.string.Customers_with_outstanding_orders_desc),
                    reportType = GeneralReportType.pendingToDeliver
                )
            )
        }


        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Customers_with_no_sales),
                    description = AppDelegate.res.getString(R.string.Customers_with_no_sales_since_date),
                    reportType = GeneralReportType.customersWithNoSales
                )
            )
        }

        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Customers_with_pending_payments),
                    description = AppDelegate.res.getString(R.string.Customers_with_pending_payments_description),
                    reportType = GeneralReportType.customersWithPendingPayments
                )
            )
        }

        run {
            val isOrderViewAllowed =
                LoginController.sharedInstance()
                    .hasPermissions(Permission.order_View)
            val isQuoteViewAllowed =
                LoginController.sharedInstance()
                    .hasPermissions(Permission.quote_View)
            // The history entry appears if either orders or quotes may be viewed. Its title names
            // only the permitted kinds, so with both permissions Orders_history_report is
            // formatted with "Quotes/Orders".
            if (isOrderViewAllowed || isQuoteViewAllowed) {
                items.add(
                    GeneralReport(
                        title = AppDelegate.res.getString(R.string.Orders_history_report).format(
                            when {
                                isOrderViewAllowed && isQuoteViewAllowed -> {
                                    AppDelegate.res.getString(R.string.Quotes) + "/" + AppDelegate.res.getString(
                                        R.string.Orders
                                    )
                                }
                                isOrderViewAllowed -> {
                                    AppDelegate.res.getString(R.string.Orders)
                                }
                                isQuoteViewAllowed -> {
                                    AppDelegate.res.getString(R.string.Quotes)
                                }
                                else -> {
                                    ""
                                }
                            }
                        ),
                        description = AppDelegate.res.getString(R.string.Orders_history_report_description),
                        reportType = GeneralReportType.allOrders
                    )
                )
            }
        }

        // The general activity entry is added unconditionally, so the list is never empty and that
        // entry is always first.
        return items
    }

    /**
     * Builds a single HTML document for the date range. It contains the header, then each section
     * whose flag is set in reportHTMLContent in a fixed order, then the version footer.
     */
    fun generateReportHTML(
        context: Context,
        fromDate: Date,
        toDate: Date,
        reportHTMLContent: ReportHTMLContent,
        debug: Boolean = false,
    ): String {
        //dates
        val sDate: Date = fromDate.dateAtStartOfDay()
        // The range is widened to whole days. A range from the 3rd at 14:00 to the 5th at 09:00
        // covers the 3rd from its start to the end of the 5th.
        val eDate: Date = toDate.dateAtEndOfDay()


        //START DOC
        var html = "<html>"
        // ***************************************************************************
        // Set document charset (universal language support)
        // ***************************************************************************
        html += "<head>"
        // The UTF-8 charset lets the localized resource strings render in any language.
        html += "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">"
        html += "</head>"
        // ***************************************************************************
        // Body (all text will be aligned to left, in case an element changed it)
        // ***************************************************************************
        html += "<body style=\"width: 97%; margin: 0;padding: 10px;font-family: HelveticaNeue-Medium;font-size:11pt;color:${
            context.getColor(
                R.color.fontColor
            ).toHexString()
        }; text-align: left;\">"
        // ***************************************************************************
        html += "<!--<div style=\"width:990px;border:1px solid;padding:10px;\">-->"
        //HEADER
        html += getReportHeaderInHTML(sDate, eDate)
        // ***************************************************************************
        // Add each requested section
        // ***************************************************************************

        //WORK LOGS or TASKS
        if (reportHTMLContent.showWorkLogs) {
            // For work logs, the task kinds come from the user's permissions rather than the
            // requested flags. The list can be empty when neither permission is held.
            val taskList : ArrayList<TaskType> = arrayListOf()
            //add permitted sections
            if (LoginController.sharedInstance().hasPermissions(Permission.task_View)) {
                taskList.add(TaskType.task)
            }
            if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
                taskList.add(TaskType.appointment)
            }
            html += "<br/><br/>"
            // Work logs use a single section covering all visit states, in place of the separate
            // updated and closed sections below.
            html += getWorkLogsInHTML(
                sDate,
                eDate,
                taskList,
                ReportVisitsHTMLTypes.all,
                debug
            )
        } else if (reportHTMLContent.showTasks || reportHTMLContent.showAppointments) {
            // This is an else branch, so showTasks and showAppointments are ignored whenever
            // showWorkLogs is set.
            val taskList : ArrayList<TaskType> = arrayListOf()
            //add requested sections
            if (reportHTMLContent.showTasks) {
                taskList.add(TaskType.task)
            }
            if (reportHTMLContent.showAppointments) {
                taskList.add(TaskType.appointment)
            }
            html += "<br/><br/>"
            // The updated section comes before the closed section, and both use the same task
            // kinds.
            html += getVisitsInHTML(
                sDate,
                eDate,
                taskList,
                ReportVisitsHTMLTypes.updated,
                debug
            )
            html += "<br/><br/>"
            html += getVisitsInHTML(
                sDate,
                eDate,
                taskList,
                ReportVisitsHTMLTypes.closed,
                debug
            )
        }


        // Every section is preceded by two line breaks to separate it from the one above.
        if (reportHTMLContent.showCollected) {
            html += "<br/><br/>"
            html += getPaymentCollectionInHTML(
                sDate,
                eDate,
                debug
            )
        }


        if (reportHTMLContent.showOrders) {
            html += "<br/><br/>"
            html += getOrdersInHTML(
                sDate,
                eDate,
                debug
            )
        }


        if (reportHTMLContent.showQuotes) {
            html += "<br/><br/>"
            html += getQuotesInHTML(
                sDate,
                eDate,
                debug
            )
        }


        if (reportHTMLContent.showWorkOrders) {
            html += "<br/><br/>"
            html += getWorkOrdersInHTML(
                sDate,
                eDate,
                debug
            )
        }



        if (reportHTMLContent.showOpportunities) {
            html += "<br/><br/>"
            // Opportunities produce two sections, created first and then closed.
            html += getOpportunitiesInHTML(
                sDate,
                eDate,
                ReportOpportunitiesHTMLTypes.created,
                debug
            )
            html += "<br/><br/>"
            html += getOpportunitiesInHTML(
                sDate,
                eDate,
                ReportOpportunitiesHTMLTypes.closed,
                debug
            )
        }


        if (reportHTMLContent.showCustomers) {
            html += "<br/><br/>"
            // The customer and prospect sections share one builder, selected by AccountType.
            // Unlike most other sections, it takes no debug flag.
            html += getAccountsInHTML(
                sDate,
                eDate,
                AccountType.customer
            )
        }


        if (reportHTMLContent.showProspects) {
            html += "<br/><br/>"
            html += getAccountsInHTML(
                sDate,
                eDate,
                AccountType.prospect
            )
        }


        if (reportHTMLContent.showContacts) {
            html += "<br/><br/>"
            html += getContactsInHTML(
                sDate,
                eDate
            )
        }


        if (reportHTMLContent.showLeads) {
            html += "<br/><br/>"
            // Leads produce two sections, created first and then closed, like opportunities.
            html += getLeadsInHTML(
                sDate,
                eDate,
                ReportLeadsHTMLTypes.created,
                debug
            )
            html += "<br/><br/>"
            html += getLeadsInHTML(
                sDate,
                eDate,
                ReportLeadsHTMLTypes.closed,
                debug
            )
        }


        // ***************************************************************************
        //FOOTER - Version
        html += "<br/><br/>"
        // The footer is always added, even when no section flag is set.
        html += getAppVersionInHTML()
        //CLOSE DOC
        html += "</body>"
        html += "</html>"
        // ***************************************************************************



        //return document
        return html
    }

    /**
     * Builds the title row, the date range and an information box with the company, the generation
     * date and the seller.
     */
    private fun getReportHeaderInHTML(
        sDate: Date,
        eDate: Date
    ): String {
        //Header
        //user and company
        val user = LoginController.sharedInstance().loggedInUser!!
        // The double-bang assertions throw if no user or company is logged in, so this must only
        // run after login.
        val company = LoginController.sharedInstance().loggedInCompany!!
        val dateString: String =
            Date().dateToString(format = DateFormat.humanReadableDate.getFormat())
        // The seller reads as the user name followed by the company codes in parentheses.
        val seller = "${user.name} (${company.combinedCodes})"
        // Header table
        var html = "<!--REPORT HEADER-->"
        html += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">"
        html += "<tbody>"
        html += "<tr>"
        html += "<td style=\"text-align:left;padding-left:0px;width:70%\"><h1 style=\"font-size:14pt; color:#232323; font-weight: bold; margin:0;padding:0;\">${
            AppDelegate.res.getString(R.string.General_activity)
                .uppercase()
        }</h1></td>"
        // Range dates are shown in the local time zone, matching the start- and end-of-day bounds
        // computed by the caller.
        html += "<td style=\"vertical-align: middle; width:30%;line-height: 13pt;text-align: right;\">" +
                sDate.dateToString(
                    format = DateFormat.humanReadableDate.getFormat(),
                    timeZoneTipe = TimeZoneType.local
                ) + " - " +
                eDate.dateToString(
                    format = DateFormat.humanReadableDate.getFormat(),
                    timeZoneTipe = TimeZoneType.local
                ) + "<br/></td>"
        html += "</tr>"
        // The non-breaking space keeps the spacer cell non-empty so its 20px height is applied.
        html += "<tr><td colspan=\"2\" style=\"height:20px;\">\u00a0</td></tr>"
        html += "<tr>"


        html += "<td colspan=\"2\">"
        html += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">" //info table
        html += "<tr>"

        //Seller box
        html += "<td style=\"width:59%;background: #ededed;background-color: #ededed;border:1px solid #ddd;line-height: 14pt;padding:10px;vertical-align: top;font-size:10pt\">"
        html += "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 5px; padding:0;\">${
            AppDelegate.res.getString(R.string.Information)
                .uppercase()
        }</h4>"
        html += "<strong>${AppDelegate.res.getString(R.string.Company)}: </strong>${company.name}<br/>"
        html += "<strong>${AppDelegate.res.getString(R.string.Date)}: </strong>$dateString<br/>"
        html += "<strong>${AppDelegate.res.getString(R.string.Seller)}: </strong>$seller<br/>"


        html += "</td>"

        html += "</tr>"

        html += "</tbody>"
        html += "</table>"
        html += "<!-- END REPORT HEADER -->"


        return html
    }

    /**
     * Builds the right-aligned footer row holding the version text.
     */
    private fun getAppVersionInHTML(): String {
        //App Version
        var html =
            "<table style=\"width:100%;font-family: arial;color:#666; text-align: right;\" cellpadding=\"0\" cellspacing=\"0\">"
        html += "<tr>"
        html += "<td style=\"border-bottom:1px solid #ededed;padding:3px;font-size:8pt;text-align:right;background: #ffffff;\">RepCamp Version: &nbsp;2.2</td>"
        html += "</tr>"
        html += "</table>"

        return html
    }


}
