/*
 * Pairs a user GUID with that user's relation type as a plain value, so equality compares both
 * fields.
 */
package net.alvedor.repcamp.ui.generic.genericAdapters

import net.alvedor.repcamp.domain.company.UserRelationType

data class ContactUserRelation(
    val userGUID: String,
    val relationType: UserRelationType
    )
