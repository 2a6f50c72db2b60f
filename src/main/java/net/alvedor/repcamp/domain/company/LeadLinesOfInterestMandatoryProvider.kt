package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

/**
 * Class providing data on status of compulsory entering 'lines of interest' while creating a lead.
 * Defaults to LineOfInterestMandatory.notMandatory when the parameter is missing or empty.
 */
internal object LeadLinesOfInterestMandatoryProvider: () -> LineOfInterestMandatory {

    override fun invoke(): LineOfInterestMandatory {
        var result = LineOfInterestMandatory.notMandatory

        // Parameter lookup is scoped to the logged-in company's GUID, or "" when no company is
        // set.
        val parameterValue = SettingsController.findParameter(
                LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "lead_must_lines_of_interest")?.value

        if (!parameterValue.isNullOrEmpty()) {
            // The stored number is mapped through getValue. Non-numeric text makes toInt throw
            // before mapping, so the default is not used then.
            result = LineOfInterestMandatory.getValue(parameterValue!!.toInt())
        }

        return result
    }

}
