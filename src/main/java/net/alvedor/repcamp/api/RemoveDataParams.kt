/*
 * Pairs an entity with a GUID string; both start null.
 */
package net.alvedor.repcamp.api

import net.alvedor.repcamp.domain.company.Entity

class RemoveDataParams {
    var entity: Entity? = null
    var entityGUID: String? = null
}
