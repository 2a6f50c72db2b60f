/*
 * Wraps the outcome of an HTTP call: a success flag, status code, code, message and an optional
 * data array or bulk result.
 */
package net.alvedor.repcamp.api

import com.google.gson.JsonArray

class HttpResponse {
    var success: Boolean = false
    var statusCode: Int = 0
    var code: String = ""
    var message: String = ""
    var data: JsonArray? = null
    var bulkResponse: BulkResponse? = null

    constructor(success: Boolean, statusCode: Int, code: String, message: String, data: JsonArray) {
        this.success = success
        this.statusCode = statusCode
        this.code = code
        this.message = message
        this.data = data
    }

    /**
     * Leaves data null; no constructor sets bulkResponse, so it can only be set through its
     * property.
     */
    constructor(success: Boolean, statusCode: Int, code: String, message: String) {
        this.success = success
        this.statusCode = statusCode
        this.code = code
        this.message = message
    }

    constructor() {
    }

    /**
     * Omits the data array; toStringWithData appends it after a newline.
     */
    override fun toString(): String {
        return "Success: $success  StatusCode: $statusCode  Code:$code  Message:$message"
    }

    fun toStringWithData(): String {
        return "Success: $success  StatusCode: $statusCode  Code:$code  Message:$message \n Data:$data"
    }
}
