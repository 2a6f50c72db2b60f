/*
 * Holds one material line attached to a work order, with 0/1 integer flags read through Boolean
 * helpers and a copy constructor that duplicates every field from another instance. The copy
 * leaves dateModified unset when the source never set it.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class WorkOrderMaterial() {
    var id: String? = null
    var bulletinInternalID = ""
    var bulletinGUID = ""
    var productGUID = ""
    var code = ""
    var name = ""
    var serialNumber = ""
    var manufacturerGUID = ""
    var manufacturer = ""
    var categoryGUID = ""
    var category = ""
    var quantity = 1.0
    /**
     * Integer flags where only 1 counts as true; the defaults make a new material billable, not on
     * loan and not supplied by the customer.
     */
    var isInvoice = 1           // boolean
    var isLoan = 0              // boolean
    var isFromCustomer = 0      // boolean
    lateinit var dateModified: Date

    constructor(material: WorkOrderMaterial) : this() {
        id                 = material.id
        bulletinInternalID = material.bulletinInternalID
        bulletinGUID       = material.bulletinGUID
        productGUID        = material.productGUID
        code               = material.code
        name               = material.name
        serialNumber       = material.serialNumber
        manufacturerGUID   = material.manufacturerGUID
        manufacturer       = material.manufacturer
        categoryGUID       = material.categoryGUID
        category           = material.category
        quantity           = material.quantity
        isInvoice          = material.isInvoice
        isLoan             = material.isLoan
        isFromCustomer     = material.isFromCustomer
        // Reading an unset lateinit property throws, so the check skips it and the copy's
        // dateModified stays uninitialized too.
        if (material::dateModified.isInitialized) {
            dateModified = material.dateModified
        }
    }

    fun isBillable(): Boolean {
        return isInvoice == 1
    }

    fun isLoan() : Boolean {
        return isLoan == 1
    }

    fun isFromCustomer() : Boolean {
        return isFromCustomer == 1
    }

}
