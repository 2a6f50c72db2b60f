/*
 * Plain holder for exclusivity customer and product ids plus a modification date.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class KR_Exclusivities {

    var krExclusivityGUID = ""
    var customerErpId = ""
    var customerGroupErpId = ""
    var productErpId = ""
    var productGroupErpId = ""
    /**
     * Reading this before it is assigned throws.
     */
    lateinit var dateModified: Date
}
