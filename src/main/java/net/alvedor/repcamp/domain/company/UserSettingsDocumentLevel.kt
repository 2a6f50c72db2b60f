/*
 * Maps the stored "document_level" integer to a MediaLevel, with sellerLevel's value as the
 * default.
 */
package net.alvedor.repcamp.domain.company

object UserSettingsDocumentLevel : () -> MediaLevel {
    override operator fun invoke() =
            MediaLevel.getValue(UserSettings.settings.getInt("document_level", MediaLevel.sellerLevel.value))
}
