/*
 * Applies a batch of deletion records to the local SQLite database. Each JSON element gives an
 * entity type and an id. The matching rows in that entity's table and its dependent tables are
 * then removed, or, for media, flagged. Every element runs inside one immediate transaction, so a
 * failure anywhere rolls back the whole batch and rethrows. After the commit, a second transaction
 * drops KR_MatDep and KR_MatPendEnt rows whose customerErpId matches no customer code.
 */
package net.alvedor.repcamp.db.repositories

import android.database.sqlite.SQLiteDatabase

import com.google.gson.JsonArray

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LocalFlagMedia

object DeleteRecordsRepository {
    /**
     * Reassigned from AppDelegate.db on every call; the !! throws if that is null, before any
     * transaction is opened.
     */
    lateinit var db: SQLiteDatabase

    fun delete(dataArray: JsonArray) {
        db = AppDelegate.db!!
        // When the database is closed the call returns without error and does nothing: no
        // deletions and no cleanup.
        if (db.isOpen) {
            // IMMEDIATE takes the write lock at once, so a competing writer blocks or fails here
            // rather than partway through the batch.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            dataArray.forEach {
                // Both keys must exist and hold strings. A missing key throws, and the catch then
                // rolls back the earlier elements of the batch as well.
                val entityType = it.asJsonObject["entitytype"].asString
                val entityID = it.asJsonObject["entityid"].asString

                // Types not listed match no branch and are skipped silently. For example,
                // [{entitytype: tax, entityid: T1}, {entitytype: foo, entityid: X}] deletes the
                // Taxes row T1 and ignores the second element.
                when (entityType) {
                    "category" -> {
                        db.execSQL("DELETE FROM Categories WHERE categoryGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM CategoriesPath WHERE categoryGUID=?", arrayOf(entityID))
                    }
                    "product" -> {
                        db.execSQL("DELETE FROM Products WHERE productGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM ProductCategories WHERE productGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM Stocks WHERE productGUID=?", arrayOf(entityID))
                        // Media rows are kept but set to flag -1, matched by entityGUID, so every
                        // media row attached to this product is marked rather than one file.
                        db.execSQL("UPDATE Media SET flag=? WHERE entityGUID=?", arrayOf("-1", entityID))
                    }
                    "customer", "prospect" -> {
                        // The relatedEntity filter limits removal to addresses linked as an
                        // account, leaving addresses of other kinds that carry the same
                        // relatedGUID.
                        db.execSQL("DELETE FROM Addresses WHERE relatedGUID=? AND relatedEntity=?", arrayOf(entityID, AddressRelatedEntity.account.value))
                        db.execSQL("DELETE FROM Notes WHERE relatedGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM ContactItems WHERE relatedGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM ContactsRel WHERE relatedGUID=?", arrayOf(entityID))
                        // Sales documents, their three line tables, due deliveries and bills of
                        // exchange are all matched by customerGUID, so the customer's whole sales
                        // history is removed locally along with the customer.
                        db.execSQL("DELETE FROM SalesDocuments WHERE customerGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM SalesDocumentOrdersLines WHERE customerGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM SalesDocumentQuotationsLines WHERE customerGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM SalesDocumentDeliveryNotesLines WHERE customerGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM KR_DueDelivery WHERE customerGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM BillsOfExchange WHERE customerGUID=?", arrayOf(entityID))
                        db.execSQL("UPDATE Media SET flag=? WHERE entityGUID=?", arrayOf("-1", entityID))
                        db.execSQL("DELETE FROM Customers WHERE customerGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM CustomersReps WHERE customerGUID=?", arrayOf(entityID))
                    }
                    "tax" -> {
                        db.execSQL("DELETE FROM Taxes WHERE taxGUID=?", arrayOf(entityID))
                    }
                    "media" -> {
                        // Unlike the product and customer branches, this flags one media row by
                        // its own mediaGUID, and the flag value comes from LocalFlagMedia.removed
                        // instead of the literal -1.
                        db.execSQL("UPDATE Media SET flag=? WHERE mediaGUID=?", arrayOf(LocalFlagMedia.removed.flag.toString(), entityID))
                    }
                    "order" -> {
                        db.execSQL("DELETE FROM OrderHeaders WHERE orderHeaderGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM OrderLines WHERE orderHeaderGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM OrderTaxes WHERE orderHeaderGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM OrderTotals WHERE orderHeaderGUID=?", arrayOf(entityID))
                    }
                    "country" -> {
                        db.execSQL("DELETE FROM Countries WHERE countryGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM States WHERE countryGUID=?", arrayOf(entityID))
                    }
                    "pricelist" -> {
                        db.execSQL("DELETE FROM PriceLists WHERE priceListGUID=?", arrayOf(entityID))
                    }
                    "pricelistline" -> {
                        db.execSQL("DELETE FROM PriceListLines WHERE priceListLineGUID=?", arrayOf(entityID))
                    }
                    "paymethod" -> {
                        db.execSQL("DELETE FROM PaymentMethods WHERE payMethodGUID=?", arrayOf(entityID))
                    }
                    "bulletin" -> {
                        db.execSQL("DELETE FROM Bulletins WHERE bulletinGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM BulletinHours WHERE bulletinGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM BulletinMaterials WHERE bulletinGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM BulletinTechs WHERE bulletinGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM BulletinTypes WHERE bulletinGUID=?", arrayOf(entityID))
                    }
                    "caseproject" -> {
                        db.execSQL("DELETE FROM Projects WHERE GUID=?", arrayOf(entityID))
                    }
                    "campaign" -> {
                        db.execSQL("DELETE FROM Campaigns WHERE GUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM CampaignActivities WHERE campaignGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM CampaignReps WHERE campaignGUID=?", arrayOf(entityID))
                    }
                    "campaign_activity" -> {
                        db.execSQL("DELETE FROM CampaignActivities WHERE GUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM Suspects WHERE campaignActivityGUID=?", arrayOf(entityID))
                    }
                    "orderstatistic" -> {
                        // The same GUID is deleted from all three line tables, since the id alone
                        // does not say which table holds the line. Due deliveries are matched on
                        // lastSaleGUID instead.
                        db.execSQL("DELETE FROM SalesDocumentOrdersLines WHERE GUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM SalesDocumentQuotationsLines WHERE GUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM SalesDocumentDeliveryNotesLines WHERE GUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM KR_DueDelivery WHERE lastSaleGUID=?", arrayOf(entityID))
                    }
                    "userrelation" -> {
                        db.execSQL("DELETE FROM UserRelations WHERE GUID=?", arrayOf(entityID))
                    }
                    "contact" -> {
                        db.execSQL("DELETE FROM Contacts WHERE contactGUID=?", arrayOf(entityID))
                        // ContactItems are matched on relatedGUID, as in the customer and lead
                        // branches, but ContactsRel is matched on contactGUID here, whereas the
                        // customer branch uses relatedGUID.
                        db.execSQL("DELETE FROM ContactItems WHERE relatedGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM ContactsRel WHERE contactGUID=?", arrayOf(entityID))
                    }
                    "task" -> {
                        db.execSQL("DELETE FROM Tasks WHERE taskGUID=?", arrayOf(entityID))
                        // The entity filter removes only RelatedTo rows recorded for tasks, so
                        // links of other entity kinds that share this GUID stay.
                        db.execSQL("DELETE FROM RelatedTo WHERE entityGUID=? AND entity=?", arrayOf(entityID, Entity.task.stringValue))
                    }
                    "lead" -> {
                        db.execSQL("DELETE FROM Leads WHERE leadGUID=?", arrayOf(entityID))
                        db.execSQL("DELETE FROM ContactItems WHERE relatedGUID=?", arrayOf(entityID))
                    }
                    "krmatdeposito" -> {
                        db.execSQL("DELETE FROM KR_MatDep WHERE GUID=?", arrayOf(entityID))
                    }
                    "krcommercialcard" -> {
                        db.execSQL("DELETE FROM KR_CommercialCards WHERE krCommercialCardGUID=?", arrayOf(entityID))
                    }
                    "krmatpendentrega" -> {
                        db.execSQL("DELETE FROM KR_MatPendEnt WHERE GUID=?", arrayOf(entityID))
                    }
                    "krcontratomantenimiento" -> {
                        db.execSQL("DELETE FROM KR_MaintenanceContract WHERE GUID=?", arrayOf(entityID))
                    }
                    "resource" -> {
                        db.execSQL("DELETE FROM Resources WHERE resourceGUID=?", arrayOf(entityID))
                    }
                    "krpricequantity" -> {
                        db.execSQL("DELETE FROM KR_PriceQuantities WHERE krPriceQuantityGUID=?", arrayOf(entityID))
                    }
                    "krprice" -> {
                        db.execSQL("DELETE FROM KR_Prices WHERE krPriceGUID=?", arrayOf(entityID))
                    }
                    "opportunity" -> {
                        db.execSQL("DELETE FROM Opportunities WHERE opportunityGUID=?", arrayOf(entityID))
                    }
                    "krpresentation" -> {
                        db.execSQL("DELETE FROM KR_Presentations WHERE krPresentationGUID=?", arrayOf(entityID))
                    }
                    "manufacturer" -> {
                        db.execSQL("DELETE FROM Manufacturers WHERE manufacturerGUID=?", arrayOf(entityID))
                    }
                    "auxiliary" -> {
                        db.execSQL("DELETE FROM Auxs WHERE auxGUID=?", arrayOf(entityID))
                    }
                }
            }
            } catch (e: Exception) {
                // Rolls back every element processed so far and rethrows, so the caller sees the
                // failure and the orphan cleanup below never runs.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
            // Reached only when every element succeeded. An empty array still commits an empty
            // transaction and runs the cleanup.
            db.execSQL("COMMIT TRANSACTION")
            // Remove material records whose customer no longer exists
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            // NOT EXISTS also deletes rows whose customerErpId is NULL, because the equality test
            // never holds for NULL and no customer row can match.
            db.execSQL("DELETE FROM KR_MatDep WHERE NOT EXISTS (SELECT code FROM Customers WHERE KR_MatDep.customerErpId = Customers.code)")
            db.execSQL("DELETE FROM KR_MatPendEnt WHERE NOT EXISTS (SELECT code FROM Customers WHERE KR_MatPendEnt.customerErpId = Customers.code)")
            db.execSQL("COMMIT TRANSACTION")
        }
    }


}
