/*
 * Holds one tax line of an order, linked to it by orderInternalID and orderHeaderGUID, keeping
 * each amount both as a Double and as a String.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class OrderTax {
    var GUID: String = ""
    var orderInternalID: String= ""
    var orderHeaderGUID: String= ""
    var type: String= ""
    var code: String= ""
    var rate: Double = 0.0
    var value: Double = 0.0
    var hasEqualizationTax: Int = 0
    var equalizationValue: Double = 0.0
    var equalizationRate: Double = 0.0
    var description: String= ""
    var base: Double = 0.0
    var baseText: String= ""
    var rateText: String= ""
    var valueText: String= ""
    var equalizationValueText: String= ""
    var equalizationRateText: String= ""
    var sorting: String= ""
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var dateModified: Date
}
