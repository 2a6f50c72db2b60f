/*
 * Translates entity identifiers in both directions between local SQLite strings and the strings
 * used in Mongo. It also converts between SQLite strings and Entity values. Everything sits in a
 * stateless companion object. The two mapping functions mirror each other with two exceptions:
 * Mongo customer pairs with the local account, and quote folds into order only on the way in.
 * Unmatched input falls back to each side's empty entry.
 */
package net.alvedor.repcamp.domain.company

class RelatedEntity {

    companion object {

        // convert

        fun toEntity(SQLite: String)            = Entity.getValue(SQLite)
        /**
         * Inverse of toEntity for the strings it accepts: returns the entity's stringValue, the
         * form kept in SQLite.
         */
        fun toSQLite(entity: Entity)            = entity.stringValue

        // relations

        fun convertMongoEntityToSQLiteEntity(mongoEntity: String): String {
            // Input is compared against each MongoEntity stringValue, so a Mongo customer becomes
            // the local account string. Any string that matches no branch yields Entity.empty's
            // string.
            return when(mongoEntity) {
                MongoEntity.product.stringValue         -> Entity.product.stringValue
                MongoEntity.customer.stringValue        -> Entity.account.stringValue
                MongoEntity.prospect.stringValue        -> Entity.prospect.stringValue
                MongoEntity.lead.stringValue            -> Entity.lead.stringValue
                MongoEntity.suspect.stringValue         -> Entity.suspect.stringValue
                MongoEntity.opportunity.stringValue     -> Entity.opportunity.stringValue
                // Both order and the literal quote map to the local order. Converting back with
                // convertSQLiteEntityToMongoEntity therefore gives order for something that
                // arrived as a quote.
                MongoEntity.order.stringValue           -> Entity.order.stringValue
                "quote"                                 -> Entity.order.stringValue
                MongoEntity.category.stringValue        -> Entity.category.stringValue
                MongoEntity.manufacturer.stringValue    -> Entity.manufacturer.stringValue
                MongoEntity.contact.stringValue         -> Entity.contact.stringValue
                MongoEntity.priceList.stringValue       -> Entity.priceList.stringValue
                MongoEntity.task.stringValue            -> Entity.task.stringValue
                MongoEntity.workOrder.stringValue       -> Entity.workOrder.stringValue
                MongoEntity.caseEntity.stringValue      -> Entity.caseEntity.stringValue
                MongoEntity.caseProject.stringValue     -> Entity.caseProject.stringValue
                MongoEntity.company.stringValue         -> Entity.company.stringValue
                else                                    -> Entity.empty.stringValue
            }
        }

        /**
         * Reverse of convertMongoEntityToSQLiteEntity: local account goes out as Mongo customer,
         * and nothing maps back to quote.
         */
        fun convertSQLiteEntityToMongoEntity(sqlEntity: String): String {
            return when(sqlEntity) {
                Entity.product.stringValue          -> MongoEntity.product.stringValue
                Entity.account.stringValue          -> MongoEntity.customer.stringValue
                Entity.prospect.stringValue         -> MongoEntity.prospect.stringValue
                Entity.lead.stringValue             -> MongoEntity.lead.stringValue
                Entity.suspect.stringValue          -> MongoEntity.suspect.stringValue
                Entity.opportunity.stringValue      -> MongoEntity.opportunity.stringValue
                Entity.order.stringValue            -> MongoEntity.order.stringValue
                Entity.category.stringValue         -> MongoEntity.category.stringValue
                Entity.manufacturer.stringValue     -> MongoEntity.manufacturer.stringValue
                Entity.contact.stringValue          -> MongoEntity.contact.stringValue
                Entity.priceList.stringValue        -> MongoEntity.priceList.stringValue
                Entity.task.stringValue             -> MongoEntity.task.stringValue
                Entity.workOrder.stringValue        -> MongoEntity.workOrder.stringValue
                Entity.caseEntity.stringValue       -> MongoEntity.caseEntity.stringValue
                Entity.caseProject.stringValue      -> MongoEntity.caseProject.stringValue
                // Any local string not listed above becomes MongoEntity.empty's string.
                Entity.company.stringValue          -> MongoEntity.company.stringValue
                else                                -> MongoEntity.empty.stringValue
            }
        }
    }
}
