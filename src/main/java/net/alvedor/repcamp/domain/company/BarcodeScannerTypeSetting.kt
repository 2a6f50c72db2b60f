package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object BarcodeScannerTypeSetting : () -> BarcodeScannerType {
    override operator fun invoke(): BarcodeScannerType {
        // The value is parsed to Int before mapping; empty or non-numeric text throws instead of
        // defaulting to camera.
        return (SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", LOCAL_SETTINGS.BAR_CODE_SCANNER_TYPE.stringValue)?.value?.let { value ->
            BarcodeScannerType.getValue(value.toInt())
        } ?: BarcodeScannerType.camera)
    }
}
