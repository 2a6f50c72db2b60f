/*
 * Holds a comment attached to another record, with author details and a local flag; the three
 * lateinit dates must be assigned before they are read.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.api.services.LocalFlag

class Comment {
    var GUID: String = ""
    var relatedEntity: Entity = Entity.empty
    var relatedGUID: String = ""
    var code: String = ""
    var origin: CommentOrigin = CommentOrigin.intern
    var authorEntity: Entity = Entity.empty
    var authorGUID: String = ""
    var authorName: String = ""
    var comment: String = ""

    lateinit var created: Date
    lateinit var updated: Date
    lateinit var dateModified: Date
    var localFlag: LocalFlag = LocalFlag.synchronized
    var isVisibleInPortal: Boolean = false
}
