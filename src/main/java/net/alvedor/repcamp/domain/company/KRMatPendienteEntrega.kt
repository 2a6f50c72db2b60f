/*
 * Holds a pending-delivery material line with typed dates, pairing an original and a pending
 * quantity in both billing and stock units.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class KRMatPendienteEntrega {

    var GUID: String = ""
    var customerErpId: String = ""
    var productErpId: String = ""
    var description: String = ""
    /**
     * Reading date or dateModified before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var date: Date
    var erpPK: String = ""
    var documentID: String = ""
    var originalQuantityBilling: Double = 0.0
    var pendingQuantityBilling: Double = 0.0
    var originalQuantityStock: Double = 0.0
    var pendingQuantityStock: Double = 0.0
    lateinit var dateModified: Date
}
