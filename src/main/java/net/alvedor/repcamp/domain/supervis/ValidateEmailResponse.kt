/*
 * Holds a message plus a growable endpoint list; success means at least one endpoint was added.
 */
package net.alvedor.repcamp.domain.supervis

import java.util.ArrayList

class ValidateEmailResponse() {
    var message: String = ""
    var endpoints: ArrayList<Endpoint> = arrayListOf()

    constructor(message: String) : this() {
        this.message = message
    }

    /**
     * Success looks only at endpoints, never at the message.
     */
    fun isSuccess(): Boolean = endpoints.size > 0

    fun addEndpoint(endpoint: Endpoint) {
        this.endpoints.add(endpoint)
    }
}
