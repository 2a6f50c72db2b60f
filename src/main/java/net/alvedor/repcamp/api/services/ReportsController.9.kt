package net.alvedor.repcamp.api.services

import java.util.Date
import java.util.Locale
import net.alvedor.repcamp.AppDelegate.Companion.res
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.ContactRepository
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.OrderTotalRepository
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.AlvedorKit.dateToString

// Builds the HTML tables for the work orders, accounts and contacts reports.
object ReportsController {

    /**
     * Replaces the five HTML-significant characters with entities so data from the database cannot
     * add tags or break out of an attribute. For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
     * Only data fields go through here; resource strings, dates and formatted totals are inserted
     * as they are.
     */
    private fun htmlEscape(value: Any?): String {
        // Kotlin's toString() on a null receiver gives the text "null", so a null field is shown
        // as the word "null" rather than an empty cell.
        val text = value.toString()
        val sb = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    private fun getWorkOrdersInHTML(fromDate: Date, toDate: Date, debugMode: Boolean): String {
        val orders = OrderRepository.getForReportHTML(fromDate, toDate,
                orderType = true, closedNotSentOrderStatus = true)

        // Locale.ROOT keeps the uppercasing the same on every device locale. A Turkish locale, for
        // example, would otherwise turn "i" into a dotted capital.
        var txt = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + res.getString(R.string.Workorders_summary).uppercase(Locale.ROOT) + "</h4>"
        // An empty result gives only the heading and a no-data message, with no table.
        if (orders.isEmpty()) {
            txt += "<span style=\"font-size:10pt\">" + res.getString(R.string.No_data_found) + "</span>"
            return txt
        }

        txt = txt + "<!-- QUOTES TABLE-->"
        txt = txt + "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
        // COLUMN NAMES
        txt = txt + "<thead>"
        txt = txt + "<tr>"
        // code
        txt = txt + "<th style=\"width:8%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Code) + "</th>"
        // customer
        txt = txt + "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Customer) + "</th>"
        // city
        txt = txt + "<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.City) + "</th>"
        txt = txt + "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Date) + "</th>"
        txt = txt + "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\">" + res.getString(R.string.Type) + "</th>"
        txt = txt + "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">" + res.getString(R.string.Status) + "</th>"

        // This setting is checked again for every row. The header and the rows must agree on it,
        // or the Amount column will not line up with its cells.
        if (UserSettings.generateOrderFromWorkOrder()) {
            txt = txt + "<th style=\"width: 20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">" + res.getString(R.string.Amount) + "</th>"
        }
        txt = txt + "</tr>"
        txt = txt + "</thead>"
        // BODY
        txt = txt + "<tbody>"

        if (debugMode) {
            Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 8: Rapports/management.js -> get - orders: \" + _items.length", AuditLogArea.global)
        }
        for (currentOrder in orders) {
            if (debugMode) {
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 9: Rapports/management.js -> get - order(\"+i+\"): \" + JSON.stringify(_items[i].orderHeader)", AuditLogArea.global)
            }
            // Only closedNotSent and sent have labels; any other status gives an empty cell.
            val status = when (currentOrder.status) {
                OrderStatus.closedNotSent -> res.getString(R.string.Pending)
                OrderStatus.sent -> res.getString(R.string.Sent)
                else -> ""
            }
            val type = if (currentOrder.type == OrderType.quote) res.getString(R.string.Quote) else res.getString(R.string.Order)

            // check how to format the customer name
            val cName = if (UserSettings.predominatesTradeName()) {
                // A missing customer record or name gives an empty string, so the cell is empty
                // rather than "null".
                currentOrder.customerInformation?.commercialName ?: ""
            } else {
                // The fiscal name is used unless the trade-name setting is on, with the same empty
                // fallback.
                currentOrder.customerInformation?.fiscalName ?: ""
            }

            // If no subtotal row is stored for this order, the amount shows as 0.0 instead of
            // failing.
            val total = OrderTotalRepository.findByCode(currentOrder.id, TotalTag.subtotalWithLineDiscHeaderDisc.stringValue)?.value ?: 0.0
            val code = currentOrder.unifiedCode

            txt = txt + "<!--BEGIN ROW -->"
            txt = txt + "<tr>"
            // code
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(code) + "</td>"
            // customer
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(cName) + "<br/>" + htmlEscape(currentOrder.toString() + ".accountCode") + "</td>"
            // city
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(currentOrder.customerInformation?.city ?: "") + "</td>"
            // The date is produced by the app's own formatter and is inserted without escaping.
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + currentOrder.created.dateToString(DateFormat.humanReadableDate.format) + "</td>"
            // The type and status labels come from string resources, not user data, so they are
            // not escaped.
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$type</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$status</td>"
            // Must match the header check above so that each row has as many cells as the header
            // has columns.
            if (UserSettings.generateOrderFromWorkOrder()) {
                txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;\">" + GeneralUtils.formatTotal(total, currencySymbol = UserSettings.currencySymbol()) + "</td>"
            }
            txt = txt + "</tr>"
            txt = txt + "<!--END ROW-->"
        }
        txt = txt + "</tbody>"
        txt = txt + "</table>"
        txt = txt + "<!-- END ORDERS TABLE-->"

        return txt
    }

    /**
     * The heading and query both depend on accountType; the table layout is the same for customers
     * and prospects.
     */
    private fun getAccountsInHTML(fromDate: Date, toDate: Date, accountType: AccountType): String {
        val accounts = AccountRepository.getAccountItemsForHTMLReport(fromDate, toDate, accountType)

        // Any account type other than customer gets the prospects heading.
        val title = if (accountType == AccountType.customer) {
            res.getString(R.string.Show_Customers).uppercase(Locale.ROOT)
        } else {
            res.getString(R.string.Show_Prospects).uppercase(Locale.ROOT)
        }

        var txt = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">$title</h4>"
        // As with work orders, no rows means no table, just the heading and the message.
        if (accounts.isEmpty()) {
            txt += "<span style=\"font-size:10pt\">" + res.getString(R.string.No_data_found) + "</span>"
            return txt
        }

        txt = txt + "<!-- QUOTES TABLE-->"
        txt = txt + "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
        // COLUMN NAMES
        txt = txt + "<thead>"
        txt = txt + "<tr>"
        // code
        txt = txt + "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Code) + "</th>"
        // company
        txt = txt + "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Name) + "</th>"
        // city
        txt = txt + "<th style=\"width:25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.City) + "</th>"
        // date
        txt = txt + "<th style=\"width:15%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Date) + "</th>"
        txt = txt + "</tr>"
        txt = txt + "</thead>"
        // BODY
        txt = txt + "<tbody>"
        for (acc in accounts) {
            txt = txt + "<!--BEGIN ROW -->"
            txt = txt + "<tr>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(acc.code) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(acc.mainName) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(acc.city) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + acc.created.dateToString(DateFormat.humanReadableDate.format) + "</td>"
            txt = txt + "</tr>"
            txt = txt + "<!--END ROW-->"
        }

        txt = txt + "</tbody>"
        txt = txt + "</table>"
        txt = txt + "<!-- END QUOTES TABLE-->"

        return txt
    }

    private fun getContactsInHTML(fromDate: Date, toDate: Date): String {
        val contacts = ContactRepository.getContactsForHTMLReport(fromDate, toDate)

        val title = res.getString(R.string.Show_Contacts)

        var txt = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">$title</h4>"
        // No contacts gives the heading and the no-data message only.
        if (contacts.isEmpty()) {
            txt += "<span style=\"font-size:10pt\">" + res.getString(R.string.No_data_found) + "</span>"
            return txt
        }

        txt = txt + "<!-- QUOTES TABLE-->"
        txt = txt + "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
        // COLUMN NAMES
        txt = txt + "<thead>"
        txt = txt + "<tr>"
        // code
        txt = txt + "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Code) + "</th>"
        // name
        txt = txt + "<th style=\"width:30%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Name) + "</th>"
        // contact information
        txt = txt + "<th style=\"width:25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Contact_information) + "</th>"
        // accounts
        txt = txt + "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Company) + "</th>"
        // date
        txt = txt + "<th style=\"width:15%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Date) + "</th>"
        txt = txt + "</tr>"
        txt = txt + "</thead>"
        // BODY
        txt = txt + "<tbody>"
        for (contact in contacts) {
            txt = txt + "<!--BEGIN ROW -->"
            txt = txt + "<tr>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(contact.code) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(contact.getName()) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(contact.contactInfo) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">"
            // Each linked account name is followed by a line break, so two accounts give
            // "A<br/>B<br/>". A contact with no accounts gets an empty cell.
            for (acc in contact.accounts) {
                txt = txt + htmlEscape(acc.mainName) + "<br/>"
            }
            txt = txt + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + contact.created.dateToString(DateFormat.humanReadableDate.format) + "</td>"
            txt = txt + "</tr>"
            txt = txt + "<!--END ROW-->"
        }
        txt = txt + "</tbody>"
        txt = txt + "</table>"
        txt = txt + "<!-- END QUOTES TABLE-->"

        return txt
    }
}
