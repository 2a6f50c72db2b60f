package net.alvedor.repcamp.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.api.services.FilesAndMedia

class CompanyDB(context: Context, name: String): SQLiteOpenHelper(context, name, null, DATA_BASE_VERSION) {

    companion object {
        /**
         * SQLiteOpenHelper compares this with the version stored in the file when the database is
         * opened, so raising it runs the upgrade path. Being a var, it is read when each helper is
         * constructed, so a change affects only helpers built afterwards.
         */
        var DATA_BASE_VERSION = 355

        // Either removes the company's database file or clears its synchronized data,
        // keeping orders and bulletins whose status is 0.
        fun destroy(companyUserGUID: String, removeFile: Boolean = false) {
            // If no database is open, nothing happens, not even the file removal.
            val db: SQLiteDatabase? = AppDelegate.db
            db?.let {
                if (removeFile)
                    FilesAndMedia.removeFile(FilesAndMedia.getDBPath(companyUserGUID))
                else {
                    // These statements run one by one outside a transaction. If one throws, for
                    // example because a table does not exist, the earlier deletes stay applied and
                    // the later tables keep their rows.
                    Log.w("Debug", "Will destroy database data")
                    db.execSQL("DELETE FROM Customers")
                    db.execSQL("DELETE FROM Categories")
                    db.execSQL("DELETE FROM CategoriesPath")
                    db.execSQL("DELETE FROM Products")
                    db.execSQL("DELETE FROM ProductCategories")
                    db.execSQL("DELETE FROM Stocks")
                    db.execSQL("DELETE FROM Manufacturers")
                    // Order lines, totals and taxes must be deleted while their headers still
                    // exist, because the subquery picks them by their header's status. Once the
                    // headers are gone, these rows would no longer match and would be left behind.
                    db.execSQL("DELETE FROM OrderLines WHERE orderInternalID IN (SELECT id from OrderHeaders WHERE  status <> 0)")
                    db.execSQL("DELETE FROM OrderTotals WHERE orderInternalID IN (SELECT id from OrderHeaders WHERE  status <> 0)")
                    db.execSQL("DELETE FROM OrderTaxes WHERE orderInternalID IN (SELECT id from OrderHeaders WHERE  status <> 0)")
                    db.execSQL("DELETE FROM OrderHeaders WHERE status <> 0")
                    db.execSQL("DELETE FROM PriceLists")
                    db.execSQL("DELETE FROM PriceListLines")
                    db.execSQL("DELETE FROM Media")
                    db.execSQL("DELETE FROM Reps")
                    db.execSQL("DELETE FROM CustomersReps")
                    db.execSQL("DELETE FROM RegulateIds")
                    db.execSQL("DELETE FROM Addresses")
                    db.execSQL("DELETE FROM Resources")
                    db.execSQL("DELETE FROM Countries")
                    db.execSQL("DELETE FROM States")
                    // Bulletin hours and materials must go before their bulletins, for the same
                    // reason as the order children above.
                    db.execSQL("DELETE FROM BulletinHours WHERE bulletinInternalID IN (SELECT id from Bulletins WHERE  status <> 0)")
                    db.execSQL("DELETE FROM BulletinMaterials WHERE bulletinInternalID IN (SELECT id from Bulletins WHERE  status <> 0)")
                    db.execSQL("DELETE FROM Bulletins WHERE status <> 0")
                    db.execSQL("DELETE FROM Auxs")
                    db.execSQL("DELETE FROM BulletinTypes")
                    db.execSQL("DELETE FROM BulletinTechs")
                    db.execSQL("DELETE FROM Contacts")
                    db.execSQL("DELETE FROM ContactsReps")
                    db.execSQL("DELETE FROM ContactsRel")
                    db.execSQL("DELETE FROM ContactItems")
                    db.execSQL("DELETE FROM Leads")
                    db.execSQL("DELETE FROM LeadsReps")
                    db.execSQL("DELETE FROM BillsOfExchange")
                    db.execSQL("DELETE FROM Notes")
                    db.execSQL("DELETE FROM KR_Exclusivities")
                    db.execSQL("DELETE FROM KR_DueDelivery")
                    db.execSQL("DELETE FROM KR_Presentations")
                    db.execSQL("DELETE FROM KR_Prices")
                    db.execSQL("DELETE FROM KR_PriceQuantities")
                    db.execSQL("DELETE FROM KR_CommercialCards")
                    db.execSQL("DELETE FROM KR_MatPendEnt")
                    db.execSQL("DELETE FROM KR_MatDep")
                    db.execSQL("DELETE FROM KR_PaymentsCollected")
                    db.execSQL("DELETE FROM Taxes")
                    db.execSQL("DELETE FROM PaymentMethods")
                    db.execSQL("DELETE FROM Tasks")
                    db.execSQL("DELETE FROM TaskRelations")
                    db.execSQL("DELETE FROM TaskResults")
                    db.execSQL("DELETE FROM Opportunities")
                    db.execSQL("DELETE FROM OpportunitiesReps")
                    db.execSQL("DELETE FROM RelatedTo")
                    db.execSQL("DELETE FROM LinesOfInterest")
                    db.execSQL("DELETE FROM CampaignActivities")
                    db.execSQL("DELETE FROM Campaigns")
                    db.execSQL("DELETE FROM CampaignReps")
                    db.execSQL("DELETE FROM Suspects")
                    db.execSQL("DELETE FROM Cases")
                    db.execSQL("DELETE FROM CaseReps")
                    db.execSQL("DELETE FROM KR_SaleStatistics")
                    // This table is dropped rather than emptied, so it is gone until something
                    // recreates it.
                    db.execSQL("DROP TABLE IF EXISTS Manufacturers_tmp")
                    db.execSQL("DELETE FROM RepProducts")
                    db.execSQL("DELETE FROM KR_MaintenanceContract")
                    db.execSQL("DELETE FROM PackHours")
                    db.execSQL("DELETE FROM OpportunitiesValidations")
                    db.execSQL("DELETE FROM SalesDocuments")
                    db.execSQL("DELETE FROM SalesDocumentOrdersLines")
                    db.execSQL("DELETE FROM SalesDocumentQuotationsLines")
                    db.execSQL("DELETE FROM SalesDocumentDeliveryNotesLines")
                    db.execSQL("DELETE FROM CostCenter")
                    db.execSQL("DELETE FROM AccountMasters")
                    db.execSQL("DELETE FROM RelatedAccounts")
                    db.execSQL("DELETE FROM ProductsTranslations")
                    db.execSQL("DELETE FROM Languages")
                    db.execSQL("DELETE FROM TasksReps")
                    db.execSQL("DELETE FROM AppointmentCategories")
                }
            }
        }
    }
}
