package net.alvedor.repcamp.db.repositories

//Class to hold math queries results containing calculated totals

class CalculatedTotals {

    var line_discount : Double = 0.0
    var header_discount : Double = 0.0
    var cash_discount : Double = 0.0
    var kr_tasa1_total : Double = 0.0
    var kr_tasa2_total : Double = 0.0
    var subtotal_with_line_discount : Double = 0.0
    var subtotal_with_l_discount_and_h_discount : Double = 0.0
    var subtotal : Double = 0.0

}
