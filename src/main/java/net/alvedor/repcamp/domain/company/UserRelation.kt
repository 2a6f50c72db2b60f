/*
 * Holds a user relation with parsed Date timestamps, where UserRelationPOJO keeps them as strings.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class UserRelation {
    var GUID: String = ""
    var code: String = ""
    var name: String = ""
    var sortOrder: Int = 10000
    var num: Int = 1
    var section: String = ""
    var contract: String = ""
    /**
     * Reading any lateinit date before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var createdAt: Date
    lateinit var updatedAt: Date
    var onlyReps: Int = 0
    lateinit var dateModified: Date
}
