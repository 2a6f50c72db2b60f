/*
 * Plain holder for a presentation's barcode, dimensions, weight, sale minimum and unit strings.
 */
package net.alvedor.repcamp.domain.company

class KR_Presentation {

    var codeBar: String = ""
    var diameter: Double = 0.0
    var heigth: Double = 0.0
    var length: Double = 0.0
    var minUnitSale: Double = 0.0
    /**
     * Defaults to 1.0, while every other numeric field here defaults to 0.0.
     */
    var multiple: Double = 1.0
    var thickness: Double = 0.0
    var unit: String = ""
    var unitBilling: String = ""
    var unitStock: String = ""
    var weight: Double = 0.0
    var width: Double = 0.0
}
