/*
 * Holds a project in app form. Dates are Date values and the public flag is a Boolean, whereas
 * ProjectPOJO keeps these as strings and integers.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.db.repositories.TopicViewMethod

class Project( ){
    var GUID: String = ""
    var code: String = ""
    var name: String = ""
    var desc: String = ""
    /**
     * Being lateinit, reading created, updated or dateModified before assignment throws.
     */
    lateinit var created: Date
    lateinit var updated: Date
    var status: Int = 0
    var serieCode: String = ""
    lateinit var dateModified: Date
    var isPublic = false
    var isTopicRequired = 0
    var sortOrder = 0
    var topicViewMethod: TopicViewMethod = TopicViewMethod.itself
}
