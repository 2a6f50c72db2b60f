package net.alvedor.repcamp.api.services

import android.text.TextUtils
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.alvedor.KRPaymentsCollectedRepository
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.KRPaymentsCollected
import net.alvedor.repcamp.domain.company.KRPaymentsCollectedReport
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils

class ReportsController {

    /**
     * Escapes markup characters in stored text before it is placed inside the HTML. A null value
     * becomes the text "null" through Kotlin's Any?.toString().
     */
    private fun htmlText(value: Any?): String = TextUtils.htmlEncode(value.toString())

    // Builds the HTML payment-collection summary table, including per-report rows,
    // nested invoice rows and totals.
    private fun getPaymentCollectionInHTML(from: Date, to: Date, debug: Boolean): String{
        val reports: List<KRPaymentsCollectedReport> = KRPaymentsCollectedRepository.getReport(from = from, to = to)

        var collectionReportHTML = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + AppDelegate.res.getString(R.string.Collection_summary).uppercase() + "</h4>"

        // With no reports, only the heading and a no-data message are returned and no table is
        // opened.
        if(reports.isEmpty())
            return collectionReportHTML + "<span style=\"font-size:10pt\">" + AppDelegate.res.getString(R.string.No_data_found) + "</span>"

        collectionReportHTML += "<!--PAYMENT TABLE-->"
        collectionReportHTML += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"

        collectionReportHTML += "<thead>"
        collectionReportHTML += "<tr>"

        collectionReportHTML += "<th style=\"width: 35%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Customer) + "</th>"
        collectionReportHTML += "<th style=\"width: 30%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.City) + "</th>"
        collectionReportHTML += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Date) + "</th>"
        collectionReportHTML += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Type) + "</th>"
        collectionReportHTML += "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\">Bestreta</th>"
        collectionReportHTML += "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\"></th>"

        collectionReportHTML += "</tr>"
        collectionReportHTML +=  "</thead>"
        collectionReportHTML +=  "<tbody>"

        if (debug)
            Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 6: Rapports/management.js -> get - collects: " + reports.count(), AuditLogArea.global)

        // Sums report.collectionAmount per report, not the per-invoice amountCollected values. For
        // example, reports of 120.0 and 80.5 give 200.5.
        var reportTotalCollected = 0.toDouble()

        for (report in reports){

            if (debug)
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 7: Rapports/management.js -> get - collect(\"+i+\"): " + report.stamp + "\" + JSON.stringify(list[i])", AuditLogArea.global)

            var collectionDate = report.collectionDate.dateToString(DateFormat.humanReadableDate.format)
            // Only a value of exactly 1 shows "X"; any other value, including 0, shows "-".
            var bestreta = if(report.isBestreta == 1) "X" else "-"
            // A user setting picks whether the trade name or the fiscal name is shown.
            var customerName = if(UserSettings.predominatesTradeName()) report.tradeName else report.fiscalName

            collectionReportHTML += "<!--BEGIN ROW -->"
            collectionReportHTML +=  "<tr>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlText(customerName)  + "<br/>" + htmlText(report.accountCode) + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlText(report.city)  + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + collectionDate  + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlText(report.collectionMethod)  + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">" + bestreta  + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\"></td>"
            collectionReportHTML +=  "</tr>"

            // One repository lookup per report, keyed by its stamp.
            val collects: List<KRPaymentsCollected> = KRPaymentsCollectedRepository.getBy(report.stamp)

            if(debug){
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 7.1: Rapports/management.js -> get - individial collects: " + collects.count(), AuditLogArea.global)
            }

            // The observations row is added only when there is text to show.
            if(report.observations.isNotEmpty()){
                collectionReportHTML +=  "<tr>"
                collectionReportHTML +=  "<td colspan=\"5\">${htmlText(report.observations)}</td>"
                collectionReportHTML +=  "</tr>"
            }

            // Opens an outer row, an indented cell and a nested invoice table. Their closing tags
            // are written after the per-report total row.
            if(collects.isNotEmpty()){
                collectionReportHTML += "<tr>"
                collectionReportHTML += "<td colspan=\"1\">&nbsp;</td>"
                collectionReportHTML += "<td colspan=\"5\">"
                collectionReportHTML += "<table style=\"width:100%\">"
                collectionReportHTML += "<tr>"
                collectionReportHTML += "<th style=\"border-bottom:1px solid #ddd;padding:3px; font-size:10pt;text-align:left;color:#999\">${AppDelegate.res.getString(R.string.Invoice)}</th>"
                collectionReportHTML += "<th style=\"border-bottom:1px solid #ddd; padding:3px; font-size:10pt;text-align:left;color:#999\">${AppDelegate.res.getString(R.string.Expiration)}</th>"
                collectionReportHTML += "<th style=\"border-bottom:1px solid #ddd;padding:3px; font-size:10pt;text-align:left;color:#999\">${AppDelegate.res.getString(R.string.Total)}</th>"
                collectionReportHTML += "<th style=\"border-bottom:1px solid #ddd; padding:3px; font-size:10pt;text-align:right;color:#999\">${AppDelegate.res.getString(R.string.Amount_collected)}</th>"
                collectionReportHTML += "</tr>"
            }

            for (payment in collects) {

                if(debug){
                    Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 7.2: Rapports/management.js -> get - collect(\"+k+\"): \" + JSON.stringify(payments[k]) --- " + payment.stamp, AuditLogArea.global)
                }

                if(debug){
                    Logger.sharedInstance.trace(LogLevel.debug,"DEBUG POINT 7.3: Rapports/management.js -> get - collect(\"+k+\"): \" + JSON.stringify(payment)--- " + payment.stamp, AuditLogArea.global)
                }

                // Payments with an empty invoice get no row. Their report's total still comes from
                // report.collectionAmount, so they are counted all the same.
                if(payment.invoice.isNotEmpty()){
                    collectionReportHTML +=  "<tr>"
                    collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;color:#999\">${htmlText(payment.invoice)}</td>"
                    // A null due date leaves the cell empty.
                    collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;color:#999\">${if (payment.billDueDate != null) payment.billDueDate!!.dateToString(DateFormat.humanReadableDate.format) else ""}</td>"
                    // The Total column shows collectionAmount. The last column shows
                    // amountCollected.
                    collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;color:#999\">${GeneralUtils.formatPrice(payment.collectionAmount, currencySymbol = UserSettings.currencySymbol())}</td>"
                    collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;color:#999\">${GeneralUtils.formatPrice(payment.amountCollected, currencySymbol = UserSettings.currencySymbol())}</td>"
                    collectionReportHTML +=  "</tr>"
                }
            }

            collectionReportHTML +=  "<tr>"
            // Uses the same report.collectionAmount that is added to reportTotalCollected after
            // this row.
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;\" colspan=\"4\"><b>${AppDelegate.res.getString(R.string.Total)}: &nbsp;${GeneralUtils.formatPrice(report.collectionAmount, currencySymbol = UserSettings.currencySymbol())}</b></td>"
            collectionReportHTML +=  "</tr>"
            collectionReportHTML +=  "</table>"
            collectionReportHTML +=  "</td>"
            collectionReportHTML +=  "</tr>"
            collectionReportHTML +=  "<!--END ROW-->"

            // Added after the report's rows have been written, so the grand total covers every
            // report once.
            reportTotalCollected += report.collectionAmount

        }

        collectionReportHTML += "<!-- SUPER TOTAL ROW -->"
        collectionReportHTML += "<tr><td height=60px></td></tr>"

        // Queried over the same from/to range as the reports, separately from the rows above.
        val totalByMethod = KRPaymentsCollectedRepository.getTotalCollectedByMethod(from = from, to = to)
        // For an empty list the range is 0..-1, so no rows are written.
        for(i in 0..(totalByMethod.count() - 1)){
            // Each list element is a map from method to amount. Each entry gets its own row, in
            // list order and then map iteration order.
            for ((key, value) in totalByMethod[i]){
                collectionReportHTML +=  "<tr>"
                collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;background: #edededed;\" colspan=\"6\"><b>${htmlText(key)}: &nbsp;${GeneralUtils.formatPrice(value, currencySymbol = UserSettings.currencySymbol())}</b></td>"
                collectionReportHTML +=  "</tr>"
            }
        }

        collectionReportHTML +=  "<tr>"
        // The grand total is the sum built in the loop above. It is computed separately from the
        // per-method rows, so the two need not match if the repository queries differ.
        collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:12pt;text-align:right;background: #edededed;\" colspan=\"6\"><b>${AppDelegate.res.getString(R.string.Collected_amount).uppercase()}: &nbsp;${GeneralUtils.formatPrice(reportTotalCollected, currencySymbol = UserSettings.currencySymbol())}</b></td>"
        collectionReportHTML +=  "</tr>"

        collectionReportHTML +=  "<!-- END SUPER TOTAL ROW -->"

        collectionReportHTML +=  "</tbody>"
        collectionReportHTML +=  "</table>"
        collectionReportHTML +=  "<!--END PAYMENT TABLE-->"

        return collectionReportHTML
    }
}
