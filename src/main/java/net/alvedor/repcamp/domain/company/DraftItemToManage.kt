/*
 * Holds one draft row; its date and total stay strings as given.
 */
package net.alvedor.repcamp.domain.company

class DraftItemToManage(
        val entity: Entity,
        val entityGUID: String,
        val accountGUID: String,
        val title: String,
        val date: String,
        val total: String
)
