package net.alvedor.repcamp.domain.company

/**
 * Reads the locally stored setting rather than a company parameter, so it works without a
 * logged-in company.
 */
internal object IntegrationTypeProvider : () -> IntegrationType {
    override fun invoke(): IntegrationType {
        val integrationType = UserSettings.settings.getString("integration_type", IntegrationType.none.toString()) ?: ""
        // Only the exact string "alvedor" selects that integration; anything else, including an
        // empty value, falls back to none.
        return when (integrationType) {
            "alvedor" -> IntegrationType.alvedor
            else -> IntegrationType.none
        }
    }
}
