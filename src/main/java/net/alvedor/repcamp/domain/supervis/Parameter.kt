/*
 * Key-value setting owned by a company user, with optional short and long values and an integer
 * isLocal marker. dateModified holds the creation time unless later assigned.
 */
package net.alvedor.repcamp.domain.supervis

import java.util.Date

class Parameter {
    var companyUserGUID = ""
    var key = ""
    var value: String? = ""
    var valueLong: String? = ""
    var dateModified = Date()
    var isLocal = 0

    constructor() {

    }

    constructor(companyUserGUID: String, key: String, value: String? = "", valueLong: String? = "", isLocal: Int = 0) {
        this.companyUserGUID = companyUserGUID
        this.key = key
        this.value = value
        this.valueLong = valueLong
        this.isLocal = isLocal
    }
}
