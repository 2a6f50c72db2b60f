package net.alvedor.repcamp.api.services

import java.util.ArrayList
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class ReportsController () {

    // Private Methods
    private fun getWorkLogsInHTML(from: Date, to: Date, taskTypes: ArrayList<TaskType>,  type: ReportVisitsHTMLTypes, debug: Boolean) : String {
        val title = AppDelegate.res.getString(R.string.Worklog_report)
        val tasks = TaskRepository.getAppointmentsForReport(from, to, taskTypes, type)
        val html = StringBuilder()
        html.append("<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + title.uppercase() + "</h4>")
        // With no tasks, the heading is still emitted, followed by a message instead of a table.
        if (tasks.isEmpty()){
            html.append("<span style=\"font-size:10pt\">" +  AppDelegate.res.getString(R.string.No_data_found) + "</span>")
        } else {
            html.append("<!-- VISITS DATA TABLE -->")
            html.append("<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">")
            html.append("<tbody>")
            if (debug) Logger.sharedInstance.trace( LogLevel.debug, "DEBUG POINT 4: Rapports/management.js -> get - visits: ${tasks.count()}", AuditLogArea.global);
            for (i in tasks.indices) {
                val visit = tasks[i]
                if (debug) Logger.sharedInstance.trace( LogLevel.debug,"DEBUG POINT 5: Rapports/management.js -> get - visit(\"+i+\"): + JSON.stringify(visit[i])", AuditLogArea.global)
                html.append("<!-- ITERATION VISITS ROW -->")
                html.append("<tr>")
                if (visit.relatedEntity != null && visit.relatedEntityName != null) {
                    html.append( "<td style=\"width: 70%;padding:5px;font-size:10pt\">")
                    html.append( "<b>")
                    // Only the entity name is escaped here. The entity translation is appended as
                    // it is.
                    html.append(visit.relatedEntity!!.translation + ": " + escapeHtml(visit.relatedEntityName!!))

                    if (visit.relatedEntity == Entity.caseEntity || visit.relatedEntity == Entity.opportunity) {
                        val accountName = AppDelegate.res.getString(R.string.Account)
                        val relatedAccount =  TaskController.sharedInstance().getRelatedAccountIfPossible(visit)
                        // Cases and opportunities also show their account. The
                        // Unknown_account_name text stands in when no related account is found.
                        html.append("</br>$accountName: " + escapeHtml(relatedAccount?.mainName ?: AppDelegate.res.getString(R.string.Unknown_account_name)))
                    }

                     html.append( "</b>")

                    html.append("</td>")
                } else {
                    html.append("<td style=\"width: 70%;\" ></td>")
                }

                // The right-hand cell is added only when time tracking is on and a log exists.
                // Without it, the first row of this task has a single cell. Only the first work
                // log entry is reported.
                if (UserSettings.isTimeTrackingActive() && visit.workLog.isNotEmpty() && visit.workLog.firstOrNull() != null) {
                    val log = visit.workLog.first()
                    var logDate = log.date.dateToString(DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)
                    // A null or non-positive timeSpent leaves only the date. A positive value is
                    // appended in brackets as the text from secondsToHumanAsString.
                    if (log.timeSpent != null && log.timeSpent!! > 0){
                        logDate += " (" + GeneralUtils.secondsToHumanAsString(log.timeSpent!!) + ")"
                    }
                    html.append( "<td style=\"width: 30%;padding:5px;font-size:10pt;text-align:right;\">")
                    html.append( "<b>" + logDate + "</b>")
                    html.append( "</td>")
                }
                html.append( "</tr>")
                html.append( "<tr>")
                html.append( "<td colspan=5 style=\"padding:5px;font-size:10pt\">")
                html.append( "<b>" + escapeHtml(visit.title.capitalized()) + "</b>")

                if (visit.workLog.isNotEmpty() && visit.workLog.firstOrNull() != null) {
                    html.append( "<br/>${escapeHtml(visit.workLog.first().description)}")
                }

                html.append( "</td>")
                html.append( "</tr>")
                html.append( "<tr><td colspan=5 style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\"></td></tr>")
            }
            html.append("<!-- END ITERATION VISITS ROW -->")
            html.append("</tbody>")
            html.append("</table>")
            html.append("<!--END VISITS DATA TABLE-->")
        }
        return html.toString()
    }

    /**
     * Builds an HTML fragment with a five-column table of code, account, start, end and status.
     * Each task adds a data row and a detail row. These are followed by either a separator or a
     * work-log heading plus one row per log.
     */
    private fun getVisitsInHTML(from: Date, to: Date, taskTypes: ArrayList<TaskType>,  type: ReportVisitsHTMLTypes, debug: Boolean) : String {
        val tasks = TaskRepository.getAppointmentsForReport(from, to, taskTypes, type)
        val html = StringBuilder()

        var title = ""
        when (type) {
            ReportVisitsHTMLTypes.closed -> title = AppDelegate.res.getString(R.string.Closed_visits_tasks_summary)
            ReportVisitsHTMLTypes.updated -> title = AppDelegate.res.getString(R.string.Updated_visits_tasks_summary)
        }

        html.append("<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + title.uppercase() + "</h4>")
        if (tasks.isEmpty()){
            html.append("<span style=\"font-size:10pt\">" +  AppDelegate.res.getString(R.string.No_data_found) + "</span>")
        } else {
            html.append("<!-- VISITS DATA TABLE -->")
            html.append("<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">")
            html.append("<!-- VISITS HEADER -->")
            html.append("<thead>")
            html.append("<tr>")
            html.append("<th style=\"width: 8%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Code) + "</th>")
            html.append("<th style=\"width: 30%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Account) + "</th>")
            html.append("<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Start_at) + "</th>")
            html.append("<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.End_at) + "</th>")
            html.append("<th style=\"width: 12%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Status) + "</th>")
            html.append("</tr>")
            html.append("</thead>")
            html.append("<!-- END VISITS HEADER -->")
            html.append("<tbody>")
            if (debug) Logger.sharedInstance.trace( LogLevel.debug,"DEBUG POINT 4: Rapports/management.js -> get - visits: ${tasks.count()}", AuditLogArea.global)
            for (i in tasks.indices) {
                val visit = tasks[i]
                if (debug) Logger.sharedInstance.trace( LogLevel.debug,"DEBUG POINT 5: Rapports/management.js -> get - visit(\"+i+\"): + JSON.stringify(visit[i])", AuditLogArea.global)
                html.append("<!-- ITERATION VISITS ROW -->")
                html.append("<tr>")
                html.append("<td style=\"padding:5px;font-size:10pt\">" + escapeHtml(visit.code) + "</td>")

                if (visit.relatedEntity != null && visit.relatedEntityName != null) {
                    html.append( "<td style=\"padding:5px;font-size:10pt\">" + visit.relatedEntity!!.translation + ": " + escapeHtml(visit.relatedEntityName!!))
                    html.append("</td>")
                } else {
                    html.append("<td></td>")
                }

                // The start column is filled only for appointments with a start date. Other task
                // types get an empty cell.
                if (visit.type == TaskType.appointment && visit.startAt != null) {
                    html.append( "<td style=\"padding:5px;font-size:10pt\">" + visit.startAt!!.dateToString(DateFormat.humanReadableDateAndTime.format, TimeZoneType.local))
                    html.append("</td>")
                } else {
                    html.append("<td></td>")
                }

                if (visit.endAt != null) {
                    html.append( "<td style=\"padding:5px;font-size:10pt\">"  + visit.endAt!!.dateToString(DateFormat.humanReadableDateAndTime.format, TimeZoneType.local))
                     html.append( "</td>")
                } else {
                    html.append("<td></td>")
                }

                html.append( "<td style=\"padding:5px;font-size:10pt\">")
                // Every task must have a status, or the !! throws. The status description is
                // looked up as a string resource name, and the raw description is shown when no
                // resource by that name exists.
                html.append( "<b>" + (AppDelegate.res.stringFromResourcesByName(visit.status!!.description) ?: visit.status!!.description) + "</b>")
                html.append( "</td>")

                html.append( "</tr>")
                html.append( "<tr>")
                html.append( "<td colspan=\"5\" style=\"padding:5px;font-size:10pt\">")
                html.append( "<b>" + escapeHtml(visit.title.capitalized()) + "</b>")

                if (visit.location.isNotEmpty()) {
                    html.append("<br/><i>" + escapeHtml(visit.location) + "</i>")
                }

                if (visit.description.isNotEmpty()) {
                    html.append("<br/>${escapeHtml(visit.description)}")
                }

                // Closing details (who, when, close description and each close result) appear only
                // in the closed report.
                if (type == ReportVisitsHTMLTypes.closed) {
                    val closedBy = AppDelegate.res.getString(R.string.Closed_by)
                    val onDate = AppDelegate.res.getString(R.string.on_date)
                    // A closed report requires every task to carry a closeDate, because the !!
                    // throws and aborts the whole report otherwise. A missing assignee name
                    // renders as an empty string.
                    html.append("<br/><span style=\"font-size:8pt\">$closedBy " + escapeHtml(visit.assigneeName
                        ?: "") + " $onDate " + visit.closeDate!!.dateToString(
                        DateFormat.humanReadableDateAndTime.format, TimeZoneType.local
                    ) + "</span>");
                    if (visit.closeDescription.isNotEmpty()) {
                        html.append("<br/>${escapeHtml(visit.closeDescription)}")
                    }
                    for (closeResult in visit.closeResults) {
                        html.append("<br/>- ${escapeHtml(closeResult.description)}")
                    }
                }

                html.append( "</td>")
                html.append( "</tr>")

                // The task's closing border comes from one of two places. With no work logs, this
                // empty separator row draws it. Otherwise the last log row in the loop below draws
                // it, after a "Work log" heading row.
                if (visit.workLog.isEmpty()) {
                    html.append( "<tr><td colspan=\"5\" style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\"></td></tr>")
                } else {
                    html.append( "<tr>")
                    html.append( "<td colspan=\"5\" style=\"padding:5px;font-size:10pt\"><b>" + AppDelegate.res.getString(R.string.Work_log) + "</b></td>")
                    html.append( "</tr>")
                }

                for (log in visit.workLog) {
                    html.append( "<tr>")

                    // Only the last log row gets the thick bottom border, which closes off the
                    // task. Rows are matched by GUID, so any earlier log sharing the last log's
                    // GUID also gets the border.
                    if (visit.workLog.lastOrNull() != null && log.GUID == visit.workLog.last().GUID) {
                        html.append( "<td colspan=\"5\" style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">")
                    } else {
                        html.append( "<td colspan=\"5\" style=\"padding:5px;font-size:10pt\">")
                    }

                    if (log.description.isNotEmpty()) {
                        html.append(escapeHtml(log.description))
                    }
                    var logDate = log.date.dateToString(DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)
                    // Durations are shown only while time tracking is active, even though every
                    // log's date is always printed.
                    if (UserSettings.isTimeTrackingActive() && log.timeSpent != null && log.timeSpent!! > 0) {
                        logDate += " (" + GeneralUtils.secondsToHumanAsString(log.timeSpent!!) + ")"
                    }
                    html.append("<br/><span style=\"font-size:8pt\">${escapeHtml(log.repName)} $logDate</span>")
                    html.append( "</td>")
                    html.append( "</tr>")
                }
            }
            html.append("<!-- END ITERATION VISITS ROW -->")
            html.append("</tbody>")
            html.append("</table>")
            html.append("<!--END VISITS DATA TABLE-->")
        }
        return html.toString()
    }

    /**
     * Escapes the five characters that are special in HTML text and attributes, so user data
     * cannot open tags or break out of a quoted attribute. For example, a<b & 'c' becomes a&lt;b
     * &amp; &#39;c&#39;. The value goes through toString(), so a null argument renders as the text
     * "null".
     */
    private fun escapeHtml(value: Any?): String {
        val text = value.toString()
        val escaped = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '&' -> escaped.append("&amp;")
                '<' -> escaped.append("&lt;")
                '>' -> escaped.append("&gt;")
                '"' -> escaped.append("&quot;")
                '\'' -> escaped.append("&#39;")
                else -> escaped.append(c)
            }
        }
        return escaped.toString()
    }
}
