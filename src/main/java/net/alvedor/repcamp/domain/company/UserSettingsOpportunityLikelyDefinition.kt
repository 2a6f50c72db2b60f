/*
 * Returns the stored "opportunity_likely_definition" string, or an empty one.
 */
package net.alvedor.repcamp.domain.company

val UserSettingsOpportunityLikelyDefinition: () -> String = {
    UserSettings.settings.getString("opportunity_likely_definition", "")!!
}
