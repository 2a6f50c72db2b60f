/*
 * Mutable filter, grouping and ordering settings read by BillOfExchangeRepository.search.
 */
package net.alvedor.repcamp.db.repositories

class BillOfExchangeSearchClause {

    var code = ""
    var accountGUID = ""
    var invoiceCode = ""
    var orderBy: String = ""
    var groupBy: String = ""
}
