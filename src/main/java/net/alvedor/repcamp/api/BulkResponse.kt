/*
 * Holds the counters and item arrays returned for a bulk insert, update or delete operation.
 */
package net.alvedor.repcamp.api

import com.google.gson.JsonArray

class BulkResponse {
    var total = 0
    var inserts = 0
    var updates = 0
    var errors = 0
    var deletes = 0
    var type: String = ""
    var action: String = ""
    var insertedItems = JsonArray()
    var updatedItems = JsonArray()
    var deletedItems = JsonArray()
    var errorItems = JsonArray()

    /**
     * Builds a new list on every access by reading each deleted item as a string.
     */
    val deletedItemsValues: ArrayList<String>
        get() {
            val values = ArrayList<String>()
            for(value in deletedItems)
                values.add(value.asString)

            return values
        }

    val errorsAsString: String
        get() {
            return ""
        }
}
