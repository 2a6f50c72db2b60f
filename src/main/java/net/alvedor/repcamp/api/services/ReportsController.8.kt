package net.alvedor.repcamp.api.services

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.OrderTotalRepository
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * Builds report sections as HTML strings with every style written inline on each element. Each
 * section is a heading followed by either a no-data note or a table.
 */
object ReportsController {
    /**
     * Lists orders created between from and to, newest first, one table row per order. With debug
     * set, it also traces the row count and each order id.
     */
    private fun getOrdersInHTML(from: Date, to: Date, debug: Boolean): String {
        val orders = OrderRepository.getForReportHTML(from, to, OrderType.order, orderByCreatedDescending = true)

        var html = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">${AppDelegate.res.getString(R.string.Orders_summary)}</h4>"
        // With no orders, the section is only the heading and a no-data note, with no table
        // markup.
        if (orders.isEmpty()) {
            html += "<span style=\"font-size:10pt\">${AppDelegate.res.getString(R.string.No_data_found)}</span>"
        } else {
            html += "<!-- ORDERS TABLE-->"
            // The column order here must match the cell order written for each row below.
            html += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
            html += "<thead>"
            html += "<tr>"
            html += "<th style=\"width:8%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Code)}</th>"
            html += "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Customer)}</th>"
            html += "<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.City)}</th>"
            html += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Date)}</th>"
            html += "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\">${AppDelegate.res.getString(R.string.Type)}</th>"
            html += "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">${AppDelegate.res.getString(R.string.Status)}</th>"
            html += "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:left\">${AppDelegate.res.getString(R.string.Items)}</th>"
            html += "<th style=\"width: 20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">${AppDelegate.res.getString(R.string.Amount)}</th>"
            html += "</tr>"
            html += "</thead>"
            html += "<tbody>"

            if (debug) {
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 8: Rapports/management.js -> get - orders: \" + ${orders.size}", AuditLogArea.global)
            }
            for (order in orders) {
                if (debug) {
                    Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 9: Rapports/management.js -> get - order(\"+i+\"): \" + JSON.stringify(_items[i].orderHeader) ---- ${order.id}", AuditLogArea.global)
                }
                var status = ""
                // Only closedNotSent and sent get a label. Any other status leaves the cell empty.
                if (order.status == OrderStatus.closedNotSent) {
                    status = AppDelegate.res.getString(R.string.Pending)
                } else if (order.status == OrderStatus.sent) {
                    status = AppDelegate.res.getString(R.string.Sent)
                }
                val type = AppDelegate.res.getString(R.string.Order)
                // The !! throws if the trade-name setting is null. A missing customerInformation
                // or a missing name becomes an empty string, so the name cell is never "null".
                val customerName: String? = if (UserSettings.predominatesTradeName()!!) order.customerInformation?.commercialName ?: "" else order.customerInformation?.fiscalName ?: ""
                // Shows the subtotal after line and header discounts. When no total row exists for
                // this code, it shows a formatted 0.0 instead of failing.
                val total = OrderTotalRepository.findByCode(order.id, TotalTag.subtotalWithLineDiscHeaderDisc.stringValue)?.value ?: 0.0
                val unifiedCode = order.unifiedCode
                html += "<!--BEGIN ROW -->"
                html += "<tr>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(unifiedCode)}</td>"
                // Customer name and customer code share one cell, split by a line break. A null
                // customerCode prints as "null".
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(customerName)}<br/>${escapeHtml(order.customerCode)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(order.customerInformation?.city ?: "")}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${order.created.dateToString(DateFormat.humanReadableDate.format)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$type</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$status</td>"
                // The item count is the number of order lines, not the sum of their quantities.
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">${order.lines.size}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;\">${GeneralUtils.formatTotal(total, currencySymbol = UserSettings.currencySymbol())}</td>"
                html += "</tr>"
                html += "<!--END ROW-->"
            }
            html += "</tbody>"
            html += "</table>"
            html += "<!-- END ORDERS TABLE-->"
        }
        return html
    }

    /**
     * Same layout as the orders section, but for quotes. Keep both in step when changing columns
     * or styles.
     */
    private fun getQuotesInHTML(from: Date, to: Date, debug: Boolean): String {
        val quotes = OrderRepository.getForReportHTML(from, to, OrderType.quote, orderByCreatedDescending = true)
        var html = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + AppDelegate.res.getString(R.string.Quote_summary).toString() + "</h4>"
        if (quotes.isEmpty()) {
            html += "<span style=\"font-size:10pt\">" + AppDelegate.res.getString(R.string.No_data_found).toString() + "</span>"
        } else {
            html += "<!-- QUOTES TABLE-->"
            html += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
            html += "<thead>"
            html += "<tr>"
            html += "<th style=\"width:8%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Code).toString() + "</th>"
            html += "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Customer).toString() + "</th>"
            html += "<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.City).toString() + "</th>"
            html += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Date).toString() + "</th>"
            html += "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\">" + AppDelegate.res.getString(R.string.Type).toString() + "</th>"
            html += "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">" + AppDelegate.res.getString(R.string.Status).toString() + "</th>"
            html += "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:left\">" + AppDelegate.res.getString(R.string.Items).toString() + "</th>"
            html += "<th style=\"width: 20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">" + AppDelegate.res.getString(R.string.Amount).toString() + "</th>"
            html += "</tr>"
            html += "</thead>"
            html += "<tbody>"

            if (debug) {
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 8: Rapports/management.js -> get - orders: " + quotes.size, AuditLogArea.global)
            }
            for (quote in quotes) {
                if (debug) {
                    Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 9: Rapports/management.js -> get - order(\"+i+\"): \" + JSON.stringify(_items[i].orderHeader)", AuditLogArea.global)
                }
                // Labels only closedNotSent and sent, like the orders section. Every other status
                // gives an empty string.
                val status = if (quote.status == OrderStatus.closedNotSent) AppDelegate.res.getString(R.string.Pending) else if (quote.status == OrderStatus.sent) AppDelegate.res.getString(R.string.Sent) else ""
                val type: String = AppDelegate.res.getString(R.string.Quote)
                // The ?: binds inside each branch, so a missing commercial or fiscal name falls
                // back to "". The !! throws if the setting is null.
                val customerName: String? = if (UserSettings.predominatesTradeName()!!) quote.customerInformation?.commercialName ?: "" else quote.customerInformation?.fiscalName ?: ""
                // A missing total row shows as 0.0 rather than leaving the amount blank.
                val total = OrderTotalRepository.findByCode(quote.id, TotalTag.subtotalWithLineDiscHeaderDisc.stringValue)?.value ?: 0.0
                val unifiedCode = quote.unifiedCode
                html += "<!--BEGIN ROW -->"
                html += "<tr>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(unifiedCode)}</td>"
                // A null customerCode is written as the text "null" after the line break.
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(customerName)}<br/>${escapeHtml(quote.customerCode)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(quote.customerInformation?.city ?: "")}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${quote.created.dateToString(DateFormat.humanReadableDate.format)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$type</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$status</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">${quote.lines.size}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;\">${GeneralUtils.formatTotal(total, currencySymbol = UserSettings.currencySymbol())}</td>"
                html += "</tr>"
                html += "<!--END ROW-->"
            }
            html += "</tbody>"
            html += "</table>"
            html += "<!-- END QUOTES TABLE-->"
        }
        return html
    }

    /**
     * Ampersands must be replaced first. Otherwise the entities made by the later replacements
     * would be escaped again, so "<" would come out as "&amp;lt;" instead of "&lt;". A null value
     * turns into the text "null" through toString(), not an empty cell.
     */
    private fun escapeHtml(value: Any?): String {
        return value.toString()
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
    }

}
