/*
 * Holds a document code, date and account; unset lateinit fields throw when read.
 */
package net.alvedor.repcamp.db.repositories

import net.alvedor.repcamp.domain.company.AccountItem
import java.util.Date

class LastSaleDocument {
    var documentCode:String = ""
    lateinit var date: Date
    lateinit var account: AccountItem
}
