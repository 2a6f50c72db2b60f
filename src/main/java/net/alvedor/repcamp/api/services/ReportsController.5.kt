package net.alvedor.repcamp.api.services

import android.text.TextUtils
import java.util.Date
import java.util.Locale
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.LeadRepository
import net.alvedor.repcamp.db.repositories.OpportunityRepository
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LeadDefaultStatus
import net.alvedor.repcamp.domain.company.OpportunityDefaultStatus
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * Builds the HTML fragments for the lead and opportunity reports. Each fragment carries its own
 * inline styles and links no stylesheet. Every user-entered value passes through htmlText before
 * it enters the markup.
 */
class ReportsController {

    /**
     * Escapes markup characters so a name or description cannot break the table. A null value
     * becomes the text "null", because toString on a nullable receiver does not throw.
     */
    private fun htmlText(value: Any?): String = TextUtils.htmlEncode(value.toString())

    private fun getLeadsInHTML(from: Date, to: Date, type: ReportLeadsHTMLTypes, debug: Boolean): String {
        var text = ""
        val leads = LeadRepository.getLeadsForReportHTML(from, to, type)
        // first is the section heading and second is the header of the date column. Any other type
        // gives an empty heading and header.
        val SectionTitle = when (type) {
            ReportLeadsHTMLTypes.created -> Pair(AppDelegate.res.getString(R.string.Created_leads), AppDelegate.res.getString(R.string.Created))
            ReportLeadsHTMLTypes.closed -> Pair(AppDelegate.res.getString(R.string.Closed_leads), AppDelegate.res.getString(R.string.Close_date))
            else -> Pair("", "")
        }

        // Locale.ROOT keeps the uppercasing independent of the device language, so a Turkish
        // locale does not turn "i" into a dotted capital.
        text += "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">${SectionTitle.first.toUpperCase(Locale.ROOT)}</h4>"

        // An empty result still emits the heading, followed by a message instead of a table.
        if (leads.isEmpty())
            text += "<span style=\"font-size:10pt\">${AppDelegate.res.getString(R.string.No_data_found)}</span>"
        else {
            text += "<!-- LEADS TABLE-->"
            text += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
            text += "<thead>"
            text += "<tr>"
            text += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Code)}</th>"
            text += "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Info)}</th>"
            text += "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${SectionTitle.second}</th>"
            text += "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Status)}</th>"
            text += "</tr>"
            text += "</thead>"
            text += "<tbody>"
            for (Lead:Lead in leads) {
                text += "<!--BEGIN ROW -->"
                text += "<tr>"
                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">" + htmlText(Lead.code) + "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                if (Lead.customerGUID.isNotEmpty())
                    text += "<b>${AppDelegate.res.getString(R.string.Account)}:</b> ${htmlText(Lead.customerName)}<br/>"
                if (Lead.firstName.isNotEmpty() || Lead.lastName.isNotEmpty())
                    // Title, first and last name are joined with single spaces, so an empty title
                    // leaves a leading space.
                    text += "<b>${AppDelegate.res.getString(R.string.Contact)}:</b> ${htmlText(Lead.title)} ${htmlText(Lead.firstName)} ${htmlText(Lead.lastName)}<br/>"
                if (Lead.addresses.isNotEmpty())
                    // Only the first address is shown, with its lines joined by commas.
                    text += "${htmlText(Lead.addresses[0].getDescriptionMultilined(", "))}<br/>"
                text += "<b>${AppDelegate.res.getString(R.string.Subject)}:</b> ${htmlText(Lead.subject)}<br/>"
                if (Lead.desc.isNotEmpty()) {
                    text += "<b>${AppDelegate.res.getString(R.string.Description)}:</b> ${htmlText(Lead.desc)}<br/>"
                }

                // In closed reports the date column holds the close date, so the creation date
                // moves into the info cell.
                if (type == ReportLeadsHTMLTypes.closed)
                    text += "<b>${AppDelegate.res.getString(R.string.Created)}:</b> ${dateToString(Lead.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"

                text += "</td>"
                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"


                when (type) {

                    ReportLeadsHTMLTypes.created -> {
                        text += "${dateToString(Lead.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"
                    }
                    ReportLeadsHTMLTypes.closed -> {
                        // Assumes every lead returned for the closed type has a closeDate. A null
                        // one throws here and aborts the whole report.
                        text += "${dateToString(Lead.closeDate!!, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"

                    }
                    else -> {
                        text += "<br/>"
                    }
                }
                text += "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                // The status description is used as a string resource name. When no resource
                // matches, the raw description is shown.
                val statusTranslated = stringFromResourcesByName(AppDelegate.res, Lead.status.description)
                text += htmlText(statusTranslated ?: Lead.status.description)
                text += "</td>"
                text += "</tr>"
                text += "<!--END ROW -->"

                // Closed reports always append a second row per lead. When the status is not the
                // closed default, that row is an empty <tr></tr>.
                if (type == ReportLeadsHTMLTypes.closed) {
                    text += "<!--BEGIN ROW -->"
                    text += "<tr>"
                    if (Lead.status.code == LeadDefaultStatus.closed.code) {
                        // colspan 4 spans all four header columns, whose widths 10+50+20+20 add up
                        // to 100%.
                        text += "<td colspan=\"4\" style=\"background-color: #fb8686;padding:5px;font-size:10pt;vertical-align:top\">"
                        // The reason is shown only when cancelledAux has a non-empty code.
                        if (Lead.cancelledAux.code.isNotEmpty())
                            text += "<b>${AppDelegate.res.getString(R.string.reason)}:</b> ${htmlText(Lead.cancelledAux.description)}<br/>"
                        if (Lead.cancelledReason.isNotEmpty())
                            text += "<b>${AppDelegate.res.getString(R.string.Comment)}:</b> ${htmlText(Lead.cancelledReason)}<br/>"
                        text += "</td>"
                    }
                    text += "</tr>"
                    text += "<!--END ROW -->"
                }

            }
            text += "</tbody>"
            text += "</table>"
            text += "<!-- END LEADS TABLE-->"
        }
        return text
    }

    private fun getOpportunitiesInHTML(from: Date, to: Date, type: ReportOpportunitiesHTMLTypes, debug: Boolean): String {
        var text = ""

        val op = OpportunityRepository.getOpportunitiesBetweenDates(from, to, type)

        // first is the section heading and second is the date column header. Any other type gives
        // empty text.
        val SectionTitle = when (type) {
            ReportOpportunitiesHTMLTypes.created -> Pair(AppDelegate.res.getString(R.string.Created_opportunities), AppDelegate.res.getString(R.string.Created))
            ReportOpportunitiesHTMLTypes.closed -> Pair(AppDelegate.res.getString(R.string.Closed_opportunities), AppDelegate.res.getString(R.string.Close_date))
            else -> Pair("", "")
        }

        text += "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">${SectionTitle.first.toUpperCase(Locale.ROOT)}</h4>"
        if (op.isEmpty())
            text += "<span style=\"font-size:10pt\">${AppDelegate.res.getString(R.string.No_data_found)}</span>"
        else {
            text += "<!-- START OPPORTUNITIES TABLE-->"
            text += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
            text += "<thead>"
            text += "<tr>"
            text += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Code)}</th>"
            text += "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Info)}</th>"
            text += "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${SectionTitle.second}</th>"
            text += "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Status)}</th>"
            text += "</tr>"
            text += "</thead>"
            text += "<tbody>"
            for (opportunity in op) {
                text += "<!--BEGIN ROW -->"
                text += "<tr>"
                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">" + htmlText(opportunity.code) + "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                // The customer line appears only when the opportunity has an account GUID. The
                // contact and decider lines follow the same rule.
                if (opportunity.accountGUID.isNotEmpty() || opportunity.accountGUID != "")
                    text += "<b>${AppDelegate.res.getString(R.string.Customer)}:</b> ${htmlText(opportunity.accountName)}<br/>"
                if (opportunity.contactGUID.isNotEmpty() || opportunity.contactGUID != "")
                    text += "<b>${AppDelegate.res.getString(R.string.Contact)}:</b> ${htmlText(opportunity.contactName)}<br/>"
                if (opportunity.deciderGUID.isNotEmpty() || opportunity.deciderGUID != "")
                    text += "<b>${AppDelegate.res.getString(R.string.Decider)}:</b> ${htmlText(opportunity.deciderName)}<br/>"
                text += "<b>${AppDelegate.res.getString(R.string.Subject)}:</b> ${htmlText(opportunity.subject)}<br/>"

                // Closed reports show the creation date here. Created reports show the likelihood
                // instead, since their date column already holds the creation date.
                if (type == ReportOpportunitiesHTMLTypes.closed)
                    text += "<b>${AppDelegate.res.getString(R.string.Created)}:</b> ${dateToString(opportunity.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"
                else
                    text += "<b>${AppDelegate.res.getString(R.string.likelihood)}:</b> ${opportunity.likelihood}<br/>"

                text += "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                if (type == ReportOpportunitiesHTMLTypes.created) {
                    text += "${dateToString(opportunity.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"
                } else if (type == ReportOpportunitiesHTMLTypes.closed) {
                    // Unlike leads, a missing finalCloseDate gives an empty date cell instead of
                    // an exception.
                    text += "${if (opportunity.finalCloseDate == null) "" else dateToString(opportunity.finalCloseDate!!, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"

                } else {
                    text += "<br/>"
                }
                text += "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                // A null status gives an empty cell. Otherwise the translated name is used,
                // falling back to the raw description.
                val statusTranslated = if (opportunity.status != null) stringFromResourcesByName(AppDelegate.res, opportunity.status!!.description) ?: opportunity.status!!.description else ""
                text += htmlText(statusTranslated)
                text += "</td>"
                text += "</tr>"
                text += "<!--END ROW -->"

                // Same extra-row rule as for leads. Only Won and Lost fill the row; any other
                // status leaves it empty.
                if (type == ReportOpportunitiesHTMLTypes.closed) {
                    text += "<!--BEGIN ROW -->"
                    text += "<tr>"
                    if (opportunity.status?.code == OpportunityDefaultStatus.Won.value) {
                        text += "<td colspan=\"4\" style=\"background-color: #7ed4a9;padding:5px;font-size:10pt;vertical-align:top\">"
                        // The currency symbol follows the value with no space, so a value of
                        // 1500.0 renders as "1500.0" plus the symbol.
                        text += "<b>${AppDelegate.res.getString(R.string.Final_close_value)}:</b> ${opportunity.finalCloseValue}${UserSettings.currencySymbol()}<br/>"
                        text += "</td>"
                    } else {
                        if (opportunity.status?.code == OpportunityDefaultStatus.Lost.value) {
                            text += "<td colspan=\"4\" style=\"background-color: #7ed4a9;padding:5px;font-size:10pt;vertical-align:top\">"
                            // Lost opportunities always show a literal 0 rather than
                            // finalCloseValue.
                            text += "<b>${AppDelegate.res.getString(R.string.Final_close_value)}:</b>0 ${UserSettings.currencySymbol()}<br/>"
                            if (opportunity.statusReason != null)
                                text += "${htmlText(opportunity.statusReason!!.description)}<br/>"
                            if (opportunity.statusDescription.isNotEmpty())
                                text += "<b>${AppDelegate.res.getString(R.string.Close_description)}:</b> ${htmlText(opportunity.statusDescription)}<br/>"
                            text += "</td>"
                        }
                    }
                    text += "</tr>"
                    text += "<!--END ROW -->"
                }

            }
            text += "</tbody>"
            text += "</table>"
            text += "<!-- END OPPORTUNITIES TABLE-->"
        }
        return text
    }
}
