/*
 * Builds an ImageDisplayMode from the logged-in company's "image_format" parameter, parsed as an
 * integer; when the parameter or its value is null, the default-constructed ImageDisplayMode is
 * returned.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

object UserSettingsImageDisplayMode : () -> ImageDisplayMode {
    /**
     * Get user settings for image display mode
     */
    override operator fun invoke() =
            ImageDisplayMode().let {
                SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
                        "image_format")?.value?.let { value -> ImageDisplayMode(value.toInt()) } ?: it
            }
}
