/*
 * Holds a maintenance contract in domain form, with Date fields where KRMaintenanceContractPOJO
 * has strings and a LocalFlag sync state.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.api.services.LocalFlag

class KRMaintenanceContract {

    var GUID: String = ""


    var numero: Int = 0
    /**
     * date, created, updated and dateModified are lateinit, so reading any of them before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var date: Date

    var entryAt: Date? = null
    var expirationAt: Date? = null

    var contractCode: String = ""
    var typeCode: String = ""
    var typeDescription: String = ""
    var customerGUID: String = ""
    var description: String = ""

    var code: String = ""
    var serie: String = ""
    var productGroupCode: String = ""
    var productGroupDescription : String = ""
    var productCode: String = ""
    var customerCode: String = ""
    var contractDescription: String = ""
    /**
     * New instances start as synchronized.
     */
    var localFlag: LocalFlag = LocalFlag.synchronized
    lateinit var created: Date
    lateinit var updated: Date
    lateinit var dateModified: Date
}
