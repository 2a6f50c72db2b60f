/*
 * Maps the company's "opportunity_must_lines_of_interest" parameter to a LineOfInterestMandatory,
 * with notMandatory standing in for a missing or empty value.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsOpportunityLinesOfInterestMandatory = fun(): LineOfInterestMandatory {
    return SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
            ?: "", "opportunity_must_lines_of_interest")?.value.let {
                // Non-empty text is parsed to Int before getValue, so "2" looks up 2 and
                // non-numeric text throws NumberFormatException.
                if (it.isNullOrEmpty())
                    LineOfInterestMandatory.notMandatory
                else
                    LineOfInterestMandatory.getValue(it!!.toInt())
            }
}
