/*
 * Plain holder of four mutable string columns, each starting empty.
 */
package net.alvedor.repcamp.db.repositories

class DeliveryNoteFilteredObject {
    var column1: String = ""
    var column2: String = ""
    var column3: String = ""
    var column4: String = ""
}
