/*
 * Creates, upgrades and clears the SQLite database of the logged-in company. CompanyDB is a
 * SQLiteOpenHelper named after that company. For a new file, onCreate builds a baseline of tables,
 * indexes and views, then replays every step of upgradeDbVersion from version 0. For an older
 * file, onUpgrade replays only the steps above its stored version, so the baseline plus the
 * ordered steps make up the schema. destroy, in the companion object, works on the shared
 * AppDelegate.db connection instead of a helper instance: it either deletes the file or empties
 * the synchronized tables.
 */
package net.alvedor.repcamp.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.domain.company.LOCAL_SETTINGS

/**
 * The file name is fixed once, when the helper is built, from LoginController's logged-in company:
 * a companyUserGUID of abc gives abc.db. With no company logged in, the safe call yields null, and
 * Kotlin's nullable string concatenation turns the name into null.db. A helper keeps pointing at
 * its file after the user switches company, so reaching another company's database needs a new
 * helper. Passing null as the factory leaves cursor creation to the platform default.
 */
class CompanyDB(val context: Context) : SQLiteOpenHelper(
    context,
    LoginController.sharedInstance().loggedInCompany?.companyUserGUID + ".db",
    null,
    DATA_BASE_VERSION
) {

    /**
     * Holds what callers use without building a helper: the version the superclass constructor
     * reads, and the reset of a company's data.
     */
    companion object {
        /**
         * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes the
         * next open call onUpgrade with the stored and new values. It must stay at 1 or more,
         * because SQLiteOpenHelper rejects lower values. Lowering it below what a device already
         * has sends that device to the default onDowngrade, which throws.
         * SQLiteOpenHelper compares this with the version stored in the file when the database is
         * opened, so raising it runs the upgrade path. Being a var, it is read when each helper is
         * constructed, so a change affects only helpers built afterwards.
         */
        var DATA_BASE_VERSION = 355

        // Either removes the company's database file or clears its synchronized data,
        // keeping orders and bulletins whose status is 0.
        fun destroy(companyUserGUID: String, removeFile: Boolean = false) {
            // destroy opens nothing itself. Both branches act only when the shared AppDelegate.db
            // is not null, so with no open connection the call returns without removing the file
            // or any row. The DELETE statements run against whichever database AppDelegate.db
            // holds. companyUserGUID serves only to build the file path and to look up the
            // one-time-customer setting.
            val db: SQLiteDatabase? = AppDelegate.db
            db?.let {
                // With removeFile true, only the file at FilesAndMedia.getDBPath(companyUserGUID)
                // is removed and no table is touched. The connection held in AppDelegate.db is not
                // closed here.
                if (removeFile)
                    FilesAndMedia.removeFile(FilesAndMedia.getDBPath(companyUserGUID))
                else {
                    // The reset is a series of separate statements with no surrounding
                    // transaction. If one throws, the statements before it stay applied and the
                    // rest never run, which leaves the database partly cleared.
                    Log.w("Debug", "Will destroy database data")
                    // These DELETEs have no WHERE clause, so rows with localFlag set are removed
                    // too. Only OrderHeaders, Bulletins and their child tables keep rows, chosen
                    // by status. Tables absent from this list keep every row: Favourites, Dates,
                    // AuditLogs, TaskWorkLogs, Comments, Links, Projects, CaseWatchers,
                    // UserRelations and CategoriesTranslations.
                    db.execSQL("DELETE FROM Customers")
                    db.execSQL("DELETE FROM Categories")
                    db.execSQL("DELETE FROM CategoriesPath")
                    db.execSQL("DELETE FROM Products")
                    db.execSQL("DELETE FROM ProductCategories")
                    db.execSQL("DELETE FROM Stocks")
                    db.execSQL("DELETE FROM Manufacturers")
                    // Each order child is chosen through a subquery on its header's status, so
                    // children must be deleted while their headers still exist; deleting headers
                    // first would empty the subquery and every child would stay. A line whose
                    // header has status 2 goes. A line whose header has status 0 stays. A line
                    // whose orderInternalID matches no header also stays, because the IN list
                    // holds only existing headers.
                    db.execSQL("DELETE FROM OrderLines WHERE orderInternalID IN (SELECT id from OrderHeaders WHERE  status <> 0)")
                    db.execSQL("DELETE FROM OrderTotals WHERE orderInternalID IN (SELECT id from OrderHeaders WHERE  status <> 0)")
                    db.execSQL("DELETE FROM OrderTaxes WHERE orderInternalID IN (SELECT id from OrderHeaders WHERE  status <> 0)")
                    // Headers with a NULL status stay as well, because NULL <> 0 is not true in
                    // SQL. The column defaults to 0, so NULL appears only when a statement writes
                    // it.
                    db.execSQL("DELETE FROM OrderHeaders WHERE status <> 0")
                    // PriceLists and PriceListLines are both emptied. Neither DELETE filters on
                    // the other table, so their relative order has no effect.
                    db.execSQL("DELETE FROM PriceLists")
                    db.execSQL("DELETE FROM PriceListLines")
                    // Only the Media rows are deleted. Nothing in destroy removes any file those
                    // rows may name.
                    db.execSQL("DELETE FROM Media")
                    // Reps is cleared together with every table that links users to other rows:
                    // CustomersReps, ContactsReps, LeadsReps, OpportunitiesReps, CampaignReps,
                    // CaseReps, TasksReps and RepProducts. None of these statements filters on
                    // another table, so they may run in any order.
                    db.execSQL("DELETE FROM Reps")
                    db.execSQL("DELETE FROM CustomersReps")
                    db.execSQL("DELETE FROM RegulateIds")
                    // Addresses is emptied whatever relatedEntity a row names, so account, lead,
                    // contact, case and opportunity addresses all go. The search views that LEFT
                    // JOIN Addresses then show a NULL city, and the Around views, which INNER JOIN
                    // it, return no rows.
                    db.execSQL("DELETE FROM Addresses")
                    db.execSQL("DELETE FROM Resources")
                    db.execSQL("DELETE FROM Countries")
                    db.execSQL("DELETE FROM States")
                    // Bulletin hours, materials, types and technicians must go before their
                    // bulletins, for the same reason as the order children above.
                    db.execSQL("DELETE FROM BulletinHours WHERE bulletinInternalID IN (SELECT id from Bulletins WHERE  status <> 0)")
                    // Each bulletin child table points at Bulletins.id through bulletinInternalID,
                    // the same pattern the order children follow with orderInternalID. Children
                    // whose bulletinInternalID is NULL or matches no bulletin are not in the IN
                    // list and stay.
                    db.execSQL("DELETE FROM BulletinMaterials WHERE bulletinInternalID IN (SELECT id from Bulletins WHERE  status <> 0)")
                    db.execSQL("DELETE FROM BulletinTypes WHERE bulletinInternalID IN (SELECT id from Bulletins WHERE  status <> 0)")
                    db.execSQL("DELETE FROM BulletinTechs WHERE bulletinInternalID IN (SELECT id from Bulletins WHERE  status <> 0)")
                    // Bulletins with status 0 or NULL stay, together with the hours, materials,
                    // types and technicians that point to them.
                    db.execSQL("DELETE FROM Bulletins WHERE status <> 0")
                    // Auxs feeds the sortorder of the opportunity and case search views through a
                    // LEFT JOIN on area, section and code. Until Auxs is filled again, those views
                    // return NULL sortorder instead of losing rows.
                    db.execSQL("DELETE FROM Auxs")
                    db.execSQL("DELETE FROM Contacts")
                    db.execSQL("DELETE FROM ContactsReps")
                    db.execSQL("DELETE FROM ContactsRel")
                    // ContactItems goes with Contacts. Its key includes value, so a contact can
                    // hold several rows per key, and all of them are removed.
                    db.execSQL("DELETE FROM ContactItems")
                    db.execSQL("DELETE FROM Leads")
                    db.execSQL("DELETE FROM LeadsReps")
                    db.execSQL("DELETE FROM BillsOfExchange")
                    db.execSQL("DELETE FROM Notes")
                    // The KR_ tables from KR_Exclusivities to KR_PaymentsCollected are emptied
                    // with no filter. KR_SaleStatistics and KR_MaintenanceContract are cleared
                    // further down.
                    db.execSQL("DELETE FROM KR_Exclusivities")
                    db.execSQL("DELETE FROM KR_DueDelivery")
                    db.execSQL("DELETE FROM KR_Presentations")
                    db.execSQL("DELETE FROM KR_Prices")
                    db.execSQL("DELETE FROM KR_PriceQuantities")
                    db.execSQL("DELETE FROM KR_CommercialCards")
                    db.execSQL("DELETE FROM KR_MatPendEnt")
                    db.execSQL("DELETE FROM KR_MatDep")
                    db.execSQL("DELETE FROM KR_PaymentsCollected")
                    // Taxes and PaymentMethods are lookup tables. Orders keep their own copies of
                    // tax and payment fields (taxCode, paymentMethodCode, OrderTaxes rows), so
                    // kept orders still show them after the reset.
                    db.execSQL("DELETE FROM Taxes")
                    db.execSQL("DELETE FROM PaymentMethods")
                    // Tasks, TaskRelations and TaskResults go together with no filter, including
                    // tasks flagged by localFlag.
                    db.execSQL("DELETE FROM Tasks")
                    db.execSQL("DELETE FROM TaskRelations")
                    db.execSQL("DELETE FROM TaskResults")
                    // Opportunities, OpportunitiesReps and LinesOfInterest are emptied.
                    // VSearchOpportunities and VSearchOpportunitiesAround then return nothing,
                    // because both start from Opportunities.
                    db.execSQL("DELETE FROM Opportunities")
                    db.execSQL("DELETE FROM OpportunitiesReps")
                    // RelatedTo is emptied. VTasks builds every row from an inner join on
                    // RelatedTo, so it returns nothing until RelatedTo is filled again.
                    db.execSQL("DELETE FROM RelatedTo")
                    db.execSQL("DELETE FROM LinesOfInterest")
                    db.execSQL("DELETE FROM CampaignActivities")
                    // Campaigns, CampaignActivities, CampaignReps and Suspects are cleared.
                    // Suspects point at activities through campaignActivityGUID, and all four go,
                    // so no link survives on either side.
                    db.execSQL("DELETE FROM Campaigns")
                    db.execSQL("DELETE FROM CampaignReps")
                    db.execSQL("DELETE FROM Suspects")
                    db.execSQL("DELETE FROM Cases")
                    db.execSQL("DELETE FROM CaseReps")
                    // KR_SaleStatistics is emptied like the other KR_ tables. Its GUID key makes
                    // any reload insert afresh.
                    db.execSQL("DELETE FROM KR_SaleStatistics")
                    // This is the only DROP in the reset. IF EXISTS lets it pass when no such
                    // table is present, so a missing Manufacturers_tmp does not stop the remaining
                    // statements.
                    db.execSQL("DROP TABLE IF EXISTS Manufacturers_tmp")
                    // RepProducts, KR_MaintenanceContract, PackHours and OpportunitiesValidations
                    // are cleared in full. The last three exist only through upgrade steps 315 to
                    // 317, which every database opened by this helper has run.
                    db.execSQL("DELETE FROM RepProducts")
                    db.execSQL("DELETE FROM KR_MaintenanceContract")
                    db.execSQL("DELETE FROM PackHours")
                    db.execSQL("DELETE FROM OpportunitiesValidations")
                    // SalesDocuments and its three line tables exist only through steps 325 and
                    // 326. onCreate runs those steps too, so every database at the current version
                    // has them, and these DELETEs find their tables.
                    db.execSQL("DELETE FROM SalesDocuments")
                    db.execSQL("DELETE FROM SalesDocumentOrdersLines")
                    db.execSQL("DELETE FROM SalesDocumentQuotationsLines")
                    db.execSQL("DELETE FROM SalesDocumentDeliveryNotesLines")
                    db.execSQL("DELETE FROM CostCenter")
                    // AccountMasters and RelatedAccounts are cleared together. RelatedAccounts has
                    // an INTEGER PRIMARY KEY, so new rows after the reset get fresh rowid values.
                    db.execSQL("DELETE FROM AccountMasters")
                    db.execSQL("DELETE FROM RelatedAccounts")
                    // Languages is cleared along with ProductsTranslations.
                    // VSearchProductsTranslations and VSearchCategoriesTranslations inner-join
                    // Languages, so with no language rows both return nothing, even though
                    // CategoriesTranslations keeps its rows.
                    db.execSQL("DELETE FROM ProductsTranslations")
                    db.execSQL("DELETE FROM Languages")
                    db.execSQL("DELETE FROM TasksReps")
                    // This is the last table cleared. A table created by a new upgrade step is
                    // emptied by destroy only if a DELETE for it is added to this list.
                    db.execSQL("DELETE FROM AppointmentCategories")
                    // The one-time-customer account went with Customers: it is made again under the
                    // id the company keeps (LoginController.proceedToApp).
                    SettingsController.findParameter(companyUserGUID, LOCAL_SETTINGS.ONE_TIME_CUSTOMER_GUID.stringValue)?.value?.let { AccountRepository.addOTC(it) }
                }
            }
        }
    }

    /**
     * The platform calls this when the file has no stored version, inside its schema-change
     * transaction. If a statement throws, the whole build is rolled back, the version stays unset,
     * and the next open tries again. The definitions below are the baseline the upgrade steps
     * build on; they are not the finished schema.
     */
    override
    fun onCreate(db: SQLiteDatabase) {

        // Taxes rows are keyed by taxGUID. SQLite uses the VARCHAR and DECIMAL sizes found
        // throughout only to pick a type affinity: lengths are not enforced, and DECIMAL columns
        // get NUMERIC affinity. A 200-character description or a rate with ten decimals is
        // therefore stored as given.
        val cTaxes = "CREATE TABLE IF NOT EXISTS `Taxes` ( " +
                "`taxGUID` VARCHAR ( 64 ), `code` VARCHAR ( 100 ), " +
                "`description` VARCHAR ( 40 ), `rate` DECIMAL ( 16 , 6 ) DEFAULT 0, " +
                "`percentagerq` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                "`type` VARCHAR ( 1 ), `dateModified` VARCHAR ( 32 ), " +
                "`isDocHeader` SMALLINT DEFAULT 0, PRIMARY KEY(`taxGUID`))"

        // This is the Tasks baseline. Later steps use ALTER TABLE to add flag, the related-entity
        // columns, estimatedTime, billable, the assignedBy fields, reminder and online-meeting
        // columns, and notificationID. None of those names may be added here, or the ALTER would
        // fail with a duplicate column on a new install.
        val cTasks = "CREATE TABLE IF NOT EXISTS `Tasks` ( " +
                "`taskGUID` VARCHAR ( 64 ), `parentGUID` VARCHAR ( 64 ), " +
                "`assigneeGUID` VARCHAR ( 64 ), `assigneeName` VARCHAR ( 100 ), " +
                "`assignedAt` VARCHAR ( 32 ), `code` VARCHAR ( 100 ), `title` VARCHAR ( 100 ), " +
                "`description` TEXT, `priority` INTEGER ( 3 ) DEFAULT 0, `type` VARCHAR ( 64 ), " +
                "`status` VARCHAR ( 64 ), `location` VARCHAR ( 200 ), " +
                "`locationLat` DECIMAL ( 16 , 8 ) DEFAULT 0, " +
                "`locationLon` DECIMAL ( 16 , 8 ) DEFAULT 0, " +
                "`startAt` VARCHAR ( 32 ), `endAt` VARCHAR ( 32 ), " +
                "`allDay` SMALLINT DEFAULT 0, " +
                "`private` SMALLINT DEFAULT 0, " +
                "`pinned` SMALLINT DEFAULT 0, " +
                "`checkInLat` DECIMAL ( 16 , 8 ) DEFAULT 0, " +
                "`checkInLon` DECIMAL ( 16 , 8 ) DEFAULT 0, " +
                "`checkInTime` VARCHAR ( 32 ), " +
                "`closeDate` VARCHAR ( 64 ), `closeDescription` TEXT, " +
                "`resultGUID` VARCHAR ( 64 ), `resultEntity` VARCHAR ( 64 ), " +
                "`krSync` SMALLINT DEFAULT 0, " +
                "`krAviso` VARCHAR ( 50 ), " +
                "`krTarea` VARCHAR ( 50 ), " +
                "`createdByGUID` VARCHAR ( 64 ), " +
                "`createdByName` VARCHAR ( 100 ), `created` VARCHAR ( 32 ), " +
                "`updatedByGUID` VARCHAR ( 64 ), `updatedByName` VARCHAR ( 100 ), " +
                "`updated` VARCHAR ( 32 ), " +
                "`localFlag` SMALLINT DEFAULT 0, `dateModified` VARCHAR ( 32 ), " +
                "`search` VARCHAR ( 1000 ), `historyEntity` VARCHAR ( 40 ), " +
                "`historyEntityGUID` VARCHAR ( 64 ), `historyName` VARCHAR ( 64 ), " +
                "`historyType` VARCHAR ( 64 ), `historyInitialValue` VARCHAR ( 250 ), " +
                "`historyInitialColor` VARCHAR ( 64 ), `historyInitialGUID` VARCHAR ( 64 ), " +
                "`historyFinalValue` VARCHAR ( 250 ), `historyFinalColor` VARCHAR ( 64 ), " +
                "`historyFinalGUID` VARCHAR ( 64 ), PRIMARY KEY(`taskGUID`))"

        // Holds one row per task and resultType. The composite key lets a task hold several result
        // types but only one row for each, so inserting the same pair again fails unless the
        // insert carries a conflict clause.
        val cTaskResults = "CREATE TABLE IF NOT EXISTS `TaskResults` ( " +
                "`taskGUID` VARCHAR ( 64 ), `resultType` VARCHAR ( 15 ), " +
                "`dateModified` VARCHAR ( 14 ), PRIMARY KEY(`taskGUID`,`resultType`))"

        // The key spans all three columns. One task can therefore link to many rows of many
        // entities, and the same entity GUID can appear under two entity names, but each triple
        // appears only once.
        val cTaskRelations = "CREATE TABLE IF NOT EXISTS `TaskRelations` ( " +
                "`taskGUID` VARCHAR ( 64 ), " +
                "`entity` VARCHAR ( 64 ), `entityGUID` VARCHAR ( 64 ), " +
                "`dateModified` VARCHAR ( 32 ), PRIMARY KEY(`taskGUID`,`entity`,`entityGUID`))"

        // Suspects are keyed by GUID and point to an activity through campaignActivityGUID. status
        // and allowMarketing default to 0, while likelihood has no default and reads NULL unless
        // set.
        val cSuspects =
            "CREATE TABLE IF NOT EXISTS `Suspects` ( " +
                    "`GUID` VARCHAR ( 64 ), `campaignActivityGUID` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 64 ), `email` VARCHAR ( 150 ), `name` VARCHAR ( 100 ), " +
                    "`companyName` VARCHAR ( 100 ), `allowMarketing` SMALLINT DEFAULT 0, " +
                    "`status` SMALLINT DEFAULT 0, `language` VARCHAR ( 4 ), " +
                    "`comment` TEXT, `attendedByGUID` VARCHAR ( 64 ), " +
                    "`attendedByName` VARCHAR ( 100 ), `createdByGUID` VARCHAR ( 64 ), " +
                    "`createdByName` VARCHAR ( 100 ), `updatedByGUID` VARCHAR ( 64 ), " +
                    "`updatedByName` VARCHAR ( 100 ), `likelihood` INTEGER ( 3 ), `created` VARCHAR ( 32 ), " +
                    "`updated` VARCHAR ( 32 ), `localFlag` SMALLINT DEFAULT 0, PRIMARY KEY(`GUID`))"

        // Holds one stock row per product, with stock and stock2 both defaulting to 0. A second
        // row for the same productGUID violates the key.
        val cStocks =
            "CREATE TABLE IF NOT EXISTS `Stocks` ( " +
                    "`productGUID` VARCHAR ( 64 ), `stock` DECIMAL ( 16 , 6 ) DEFAULT 0, " +
                    "`syncAtDate` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `stock2` DECIMAL ( 16 , 6 ) DEFAULT 0, PRIMARY KEY(`productGUID`))"

        // States are keyed by country code plus state code, so the same state code can exist under
        // several countries. countryGUID is stored but is not part of the key.
        val cStates =
            "CREATE TABLE IF NOT EXISTS `States` ( " +
                    "`countryCode` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "`name` VARCHAR ( 64 ), " +
                    "`countryGUID` VARCHAR ( 64 ), " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`countryCode`,`code`))"

        // Resources are keyed by resourceGUID. code is a plain column, so two resources may share
        // a code.
        val cResources =
            "CREATE TABLE IF NOT EXISTS `Resources` ( " +
                    "`resourceGUID` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "`content` TEXT, " +
                    "`isCustom` SMALLINT DEFAULT 0, " +
                    "`created` VARCHAR ( 32 ), " +
                    "`updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 14 ), " +
                    "`status` SMALLINT DEFAULT 0, " +
                    "PRIMARY KEY(`resourceGUID`))"

        // Reps is keyed by userGUID. VOpportunitiesFullReps, VCaseFullReps and VCaseFullWatchers
        // read it with r.*, so their columns follow this table. Step 301 adds status and repCode.
        val cReps =
            "CREATE TABLE IF NOT EXISTS `Reps` ( " +
                    "`userGUID` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "`alias` VARCHAR ( 64 ), " +
                    "`userUriImage` TEXT, " +
                    "`firstName` VARCHAR ( 100 ), " +
                    "`lastName` VARCHAR ( 150 ), `email` VARCHAR ( 150 ), " +
                    "`created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 32 ), `isSubordinate` SMALLINT " +
                    "DEFAULT 0, `parent` VARCHAR ( 64 ), `isRep` SMALLINT DEFAULT 0, " +
                    "`productGUID` VARCHAR ( 64 ), PRIMARY KEY(`userGUID`))"

        // This link table lets one rep carry many products and one product appear for many reps,
        // each pair once.
        val cRepProducts =
            "CREATE TABLE IF NOT EXISTS `RepProducts` ( " +
                    "`repGUID` VARCHAR ( 64 ), " +
                    "`productGUID` VARCHAR ( 64 ), " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`repGUID`,`productGUID`))"

        // VTasks reads this table with entityGUID as the task and relatedEntity naming the table
        // that relatedGUID belongs to, spelled as the table name, for example 'Customers'. The
        // four-column key lets one task relate to many rows of many tables.
        val cRelatedTo =
            "CREATE TABLE IF NOT EXISTS `RelatedTo` ( " +
                    "`entityGUID` VARCHAR ( 64 ), `entity` VARCHAR ( 100 ), " +
                    "`relatedGUID` VARCHAR ( 64 ), `relatedEntity` VARCHAR ( 100 ), " +
                    "`assignedAt` VARCHAR ( 32 ), PRIMARY KEY(`entityGUID`,`entity`,`relatedGUID`,`relatedEntity`))"

        // Holds only a GUID key. An insert of a GUID already present fails unless it uses a
        // conflict clause.
        val cRegulateIds =
            "CREATE TABLE IF NOT EXISTS `RegulateIds` ( `GUID` VARCHAR ( 64 ), " +
                    "PRIMARY KEY(`GUID`))"

        // QuotationStatistics and LastSales are created here, but step 329 drops both, and a new
        // install runs that step too, so neither survives the first open. Steps 285, 321 and 323
        // still index or alter them before the drop.
        val cQuotationStatistics =
            "CREATE TABLE IF NOT EXISTS `QuotationStatistics` ( " +
                    "`statisticsGUID` VARCHAR ( 64 ), " +
                    "`uniqueCode` VARCHAR ( 64 ), " +
                    "`repUniqueCode` VARCHAR ( 64 ), `customerGUID` VARCHAR ( 64 ), " +
                    "`customerCode` VARCHAR ( 64 ), `productGUID` VARCHAR ( 64 ), " +
                    "`productCode` VARCHAR ( 64 ), " +
                    "`productName` VARCHAR ( 200 ), `orderGUID` VARCHAR ( 64 ), " +
                    "`manufacturer` VARCHAR ( 200 ), `category` VARCHAR ( 200 ), " +
                    "`quantity` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`quantity2` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`unit` VARCHAR ( 16 ), " +
                    "`unitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `finalUnitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`dtoDesc` VARCHAR ( 50 ), " +
                    "`dto` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`subTotal` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`cost` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`date` VARCHAR ( 64 ), `documentCode` VARCHAR ( 64 ), " +
                    "`created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 32 ), `statusDoc` VARCHAR ( 50 ), " +
                    "`year` VARCHAR ( 4 ), `month` VARCHAR ( 2 ), " +
                    "`day` VARCHAR ( 2 ), `unit2` VARCHAR ( 16 ), " +
                    "`repGUID` VARCHAR ( 64 ), `currency` VARCHAR ( 6 ), " +
                    "`currencySymbol` VARCHAR ( 6 ), `priceFactor` DECIMAL ( 16 , 6 ) DEFAULT 1, " +
                    "PRIMARY KEY(`statisticsGUID`))"


        // In the Products baseline, status, canBeSold, priceFactor and multiple default to 1,
        // workUnit defaults to 'stock', and most other numeric columns default to 0. sortingInt
        // and kr_unidPaquet have no default and read NULL. Step 346 adds krTasa1, krTasa2 and
        // their Name columns.
        val cProducts =
            "CREATE TABLE IF NOT EXISTS `Products` ( " +
                    "`productGUID` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "`name` VARCHAR ( 200 ), " +
                    "`image` VARCHAR ( 100 ), " +
                    "`description` TEXT, " +
                    "`manufacturerGUID` VARCHAR ( 64 ), " +
                    "`sorting` VARCHAR ( 16 ), `featured` SMALLINT DEFAULT 0, " +
                    "`status` SMALLINT DEFAULT 1, " +
                    "`tax` VARCHAR ( 16 ), `minUnitSale` DECIMAL ( 16 , 6 ) DEFAULT 0, " +
                    "`maxUnitSale` DECIMAL ( 16 , 6 ) DEFAULT 0, " +
                    "`unit` VARCHAR ( 16 ), `dateAvailable` VARCHAR ( 32 ), " +
                    "`price` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`rrp` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`dto` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 32 ), `cost` DECIMAL ( 16 , 6 ) DEFAULT 0, " +
                    "`kr_presentation` VARCHAR ( 50 ), `priceFactor` DECIMAL ( 16 , 6 ) DEFAULT 1, " +
                    "`unit2` VARCHAR ( 16 ), " +
                    "`alternative1` VARCHAR ( 64 ), `alternative2` VARCHAR ( 64 ), `alternative3` VARCHAR ( 64 ), " +
                    "`groupingCode` VARCHAR ( 64 ), `kr_productCategory` VARCHAR ( 2 ), " +
                    "`kr_productFamily` VARCHAR ( 5 ), `kr_productSubFamily` VARCHAR ( 5 ), " +
                    "`kr_rank` VARCHAR ( 5 ), " +
                    "`taxCode` VARCHAR ( 100 ), " +
                    "`length` DECIMAL ( 12 , 6 ) DEFAULT 0, " +
                    "`height` DECIMAL ( 12 , 6 ) DEFAULT 0, " +
                    "`width` DECIMAL ( 12 , 6 ) DEFAULT 0, " +
                    "`diameter` DECIMAL ( 12 , 6 ) DEFAULT 0, " +
                    "`thickness` DECIMAL ( 12 , 6 ) DEFAULT 0, " +
                    "`weight` DECIMAL ( 12 , 6 ) DEFAULT 0, " +
                    "`chk_length` SMALLINT DEFAULT 0, " +
                    "`chk_height` SMALLINT DEFAULT 0, " +
                    "`chk_width` SMALLINT DEFAULT 0, " +
                    "`chk_diameter` SMALLINT DEFAULT 0, " +
                    "`chk_thickness` SMALLINT DEFAULT 0, " +
                    "`chk_weight` SMALLINT DEFAULT 0, " +
                    "`multiunit` SMALLINT DEFAULT 0, " +
                    "`codeBar` VARCHAR ( 64 ), " +
                    "`newFromDate` VARCHAR ( 32 ), " +
                    "`newToDate` VARCHAR ( 32 ), " +
                    "`canBeSold` SMALLINT DEFAULT 1, " +
                    "`usesBillingQuantity` SMALLINT DEFAULT 0, " +
                    "`multiple` DECIMAL ( 18 , 6 ) DEFAULT 1, " +
                    "`sortingInt` INTEGER, " +
                    "`costPlusPricePercentage` DECIMAL ( 8 , 2 ) DEFAULT 0, " +
                    "`kr_productType` VARCHAR ( 50 ), " +
                    "`kr_unidPaquet` DECIMAL ( 16 , 6 ), " +
                    "`kr_isVarious` SMALLINT DEFAULT 0, " +
                    "`isService` SMALLINT DEFAULT 0, " +
                    "`workUnit` VARCHAR ( 20 ) DEFAULT 'stock', " +
                    "PRIMARY KEY(`productGUID`))"

        // This many-to-many link lets a product sit in several categories, each pair once.
        val cProductCategories =
            "CREATE TABLE IF NOT EXISTS `ProductCategories` ( " +
                    "`productGUID` VARCHAR ( 64 ), " +
                    "`categoryGUID` VARCHAR ( 64 ), " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`productGUID`,`categoryGUID`))"


        // PriceLists are keyed by priceListGUID. code has no uniqueness, so two lists may share a
        // code. use_various, showIt and revision default to 0.
        val cPriceLists =
            "CREATE TABLE IF NOT EXISTS `PriceLists` ( " +
                    "`priceListGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), " +
                    "`description` VARCHAR ( 40 ), `startDate` VARCHAR ( 32 ), " +
                    "`endDate` VARCHAR ( 32 ), `created` VARCHAR ( 32 ), " +
                    "`updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 14 ), " +
                    "`type` VARCHAR ( 40 ), `use_various` SMALLINT DEFAULT 0, " +
                    "`showIt` SMALLINT DEFAULT 0, `revision` SMALLINT DEFAULT 0, " +
                    "PRIMARY KEY(`priceListGUID`))"

        // quantity, minimum and bonus default to 1, and dto1 to dto3 default to 0. Each line has
        // its own GUID, so one product may have several lines in the same list, for example for
        // different quantities.
        val cPriceListLines =
            "CREATE TABLE IF NOT EXISTS `PriceListLines` ( " +
                    "`priceListLineGUID` VARCHAR ( 64 ), `priceListGUID` VARCHAR ( 64 ), " +
                    "`productGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), " +
                    "`price` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`quantity` DECIMAL ( 18 , 6 ) DEFAULT 1, " +
                    "`dto1` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`minimum` DECIMAL ( 18 , 6 ) DEFAULT 1, " +
                    "`bonus` DECIMAL ( 18 , 6 ) DEFAULT 1, " +
                    "`type` VARCHAR ( 40 ), " +
                    "`created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 14 ), PRIMARY KEY(`priceListLineGUID`))"


        // Payment methods are keyed by payMethodGUID, and status defaults to 0.
        val cPaymentMethods =
            "CREATE TABLE IF NOT EXISTS `PaymentMethods` ( `payMethodGUID` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 100 ), `name` VARCHAR ( 100 ), `status` SMALLINT " +
                    "DEFAULT 0, `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 32 ), PRIMARY KEY(`payMethodGUID`))"

        // A totals row belongs to an order through orderInternalID, the header's id, and also
        // carries orderHeaderGUID. VSearchOrders picks one row per order by its code, either
        // 'subtotalWithLineDisc' or 'subtotalWithLineDiscHeaderDisc'.
        val cOrderTotals =
            "CREATE TABLE IF NOT EXISTS `OrderTotals` ( `id` VARCHAR ( 64 ), " +
                    "`orderInternalID` VARCHAR ( 64 ), " +
                    "`orderHeaderGUID` VARCHAR ( 64 ), " +
                    "`sorting` VARCHAR ( 16 ), " +
                    "`description` VARCHAR ( 200 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "`valueText` VARCHAR ( 64 ), " +
                    "`value` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`created` VARCHAR ( 32 ), " +
                    "`updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`id`))"

        // Holds tax rows per order. hasEqualizationTax defaults to 0, and each amount is stored
        // both as a number and as text (base and baseText, and so on), so the two can be read
        // separately.
        val cOrderTaxes =
            "CREATE TABLE IF NOT EXISTS `OrderTaxes` ( `id` VARCHAR ( 64 ), " +
                    "`orderInternalID` VARCHAR ( 64 ), `orderHeaderGUID` VARCHAR ( 64 ), " +
                    "`type` VARCHAR ( 1 ), `code` VARCHAR ( 64 ), `description` VARCHAR ( 200 ), " +
                    "`base` DECIMAL ( 18 , 6 ) DEFAULT 0, `baseText` VARCHAR ( 100 ), " +
                    "`rate` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`rateText` VARCHAR ( 100 ), " +
                    "`value` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`valueText` VARCHAR ( 100 ), " +
                    "`hasEqualizationTax` SMALLINT DEFAULT 0, " +
                    "`equalizationValue` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`equalizationValueText` VARCHAR ( 100 ), `equalizationRate` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`equalizationRateText` VARCHAR ( 100 ), " +
                    "`sorting` VARCHAR ( 16 ), " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`id`))"


        // A line joins its header through orderInternalID = OrderHeaders.id, and
        // idx_orderlines_id_prod indexes that column with productGUID. Quantities come in pairs
        // (quantity/quantity2, quantityServed/quantityServed2,
        // quantityCanceled/quantityCanceled2); VOrderLinesServed reads the second of each pair.
        // Some columns are spelled heigth and chk_heigth, unlike Products, and queries must use
        // the names as declared.
        val cOrderLines =
            "CREATE TABLE IF NOT EXISTS `OrderLines` ( `id` VARCHAR ( 64 ), `orderInternalID` VARCHAR " +
                    "( 64 ), `orderHeaderGUID` VARCHAR ( 64 ), `productGUID` VARCHAR " +
                    "( 64 ), `code` VARCHAR ( 64 ), `name` VARCHAR ( 200 ), " +
                    "`description` TEXT, `manufacturer` VARCHAR ( 200 ), `category` VARCHAR " +
                    "( 200 ), `taxDesc` VARCHAR ( 50 ), `tax` VARCHAR " +
                    "( 16 ), `quantity` DECIMAL ( 18 , 6 ) DEFAULT 1, `quantityServed` " +
                    "DECIMAL ( 18 , 6 ) DEFAULT 0, `unit` VARCHAR ( 16 ), `price` DECIMAL " +
                    "( 18 , 6 ) DEFAULT 0, `cost` DECIMAL ( 18 , 6 ) DEFAULT 0, `dtoDesc` VARCHAR " +
                    "( 50 ), `dto` DECIMAL ( 5 , 2 ) DEFAULT 0, `finalUnitPrice` DECIMAL " +
                    "( 18 , 6 ) DEFAULT 0, `subTotal` DECIMAL ( 18 , 6 ) DEFAULT 0, `total` " +
                    "DECIMAL ( 18 , 6 ) DEFAULT 0, `status` SMALLINT DEFAULT 0, " +
                    "`created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR " +
                    "( 32 ), `relatedLine` VARCHAR ( 64 ), `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `quantity2` DECIMAL ( 18 , 6 ) " +
                    "DEFAULT 1, `priceListCode` VARCHAR ( 64 ), `priceListInfo` VARCHAR ( 100 ), " +
                    "`unit2` VARCHAR ( 16 ), `quantityServed2` DECIMAL ( " +
                    "18 , 6 ) DEFAULT 0, `kr_commercialCard` SMALLINT DEFAULT 0, `kr_commercialCardDto` SMALLINT " +
                    "DEFAULT 0, `length` DECIMAL ( 12 , 6 ) DEFAULT 0, `heigth` DECIMAL ( 12 , " +
                    "6 ) DEFAULT 0, `width` DECIMAL ( 12 , 6 ) DEFAULT 0, `diameter` DECIMAL " +
                    "( 12 , 6 ) DEFAULT 0, `thickness` DECIMAL ( 12 , 6 ) DEFAULT 0, `weight` " +
                    "DECIMAL ( 12 , 6 ) DEFAULT 0, `taxCode` VARCHAR " +
                    "( 100 ), `taxRate` DECIMAL ( 16 , 6 ) DEFAULT 0, `taxPercentagerq` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`taxType` VARCHAR ( 1 ), `taxInfo` VARCHAR ( 500 ), " +
                    "`quantityCanceled` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`quantityCanceled2` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`kr_quantityPresen` DECIMAL ( 16 , 6 ) DEFAULT 1, " +
                    "`kr_quantityPresenDesc` VARCHAR ( 50 ), " +
                    "`kr_isMatDep` SMALLINT DEFAULT 0, " +
                    "`kr_isMatFactEnt` SMALLINT DEFAULT 0, " +
                    "`kr_quantityEntrega` DECIMAL ( 16 , 6 ) DEFAULT 0, " +
                    "`kr_albRelated` VARCHAR ( 100 ), " +
                    "`kr_productType` VARCHAR ( 50 ), " +
                    "`kr_prodIsVarious` SMALLINT DEFAULT 0, " +
                    "`prodIsService` SMALLINT DEFAULT 0, " +
                    "`modifiedPrice` SMALLINT DEFAULT 0, " +
                    "`originalPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`originaldto1` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`originaldto2` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`originaldto3` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`originaldtoDesc` VARCHAR ( 50 ), " +
                    "`originalFinalUnitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `originalSubTotal` DECIMAL ( 18 , 6 ) DEFAULT 0, `originalTotal` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`priceFactor` DECIMAL ( 16 , 6 ) DEFAULT 1, `editable` SMALLINT DEFAULT 1, " +
                    "`chk_length` SMALLINT DEFAULT 0, " +
                    "`chk_heigth` SMALLINT DEFAULT 0, " +
                    "`chk_width` SMALLINT DEFAULT 0, " +
                    "`chk_diameter` SMALLINT DEFAULT 0, " +
                    "`chk_thickness` SMALLINT DEFAULT 0, " +
                    "`chk_weight` SMALLINT DEFAULT 0, " +
                    "`workUnit` VARCHAR ( 20 ) DEFAULT 'stock', " +
                    "PRIMARY KEY(`id`))"

        // Headers are keyed by the local id, while orderHeaderGUID is a separate column with no
        // uniqueness. status defaults to 0, and destroy keeps headers with status 0, so a header
        // inserted without a status survives a reset.
        val cOrderHeaders =
            "CREATE TABLE IF NOT EXISTS `OrderHeaders` ( " +
                    "`id` VARCHAR ( 64 ), " +
                    "`orderHeaderGUID` VARCHAR ( 64 ), " +
                    "`customerGUID` VARCHAR ( 64 ), " +
                    "`customerInformation` TEXT, " +
                    "`shippingAddress` TEXT, " +
                    "`paymentAddress` TEXT, " +
                    "`paymentMethod` VARCHAR ( 64 ), " +
                    "`repGUID` VARCHAR ( 64 ), " +
                    "`repInfo` TEXT, " +
                    "`status` SMALLINT DEFAULT 0, " +
                    "`currency` VARCHAR ( 6 ), " +
                    "`currencySymbol` VARCHAR ( 6 ), " +
                    "`currencyValue` DECIMAL ( 16 , 6 ) DEFAULT 0, " +
                    "`type` SMALLINT DEFAULT 0, " +
                    "`contractGUID` VARCHAR ( 64 ), " +
                    "`comments` TEXT, " +
                    "`deliveryDate` VARCHAR ( 32 ), " +
                    "`created` VARCHAR ( 32 ), " +
                    "`updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "`dto` DECIMAL ( 18 , 6 ) DEFAULT 0, " +
                    "`customerCode` VARCHAR ( 64 ), " +
                    "`customerName` VARCHAR ( 250 ), " +
                    "`ref` VARCHAR ( 100 ), " +
                    "`round` INTEGER ( 3 ), " +
                    "`contactName` VARCHAR ( 64 ), " +
                    "`serverCode` INTEGER, " +
                    "`serverCodePrefix` VARCHAR ( 64 ), " +
                    "`pdf` TEXT, " +
                    "`flag` VARCHAR ( 64 ) DEFAULT NULL, " +
                    "`pdfLast` TEXT DEFAULT NULL, " +
                    "`paymentMethodCode` VARCHAR ( 100 ), " +
                    "`erpCode` VARCHAR ( 64 ), " +
                    "`taxCode` VARCHAR ( 100 ), " +
                    "`language` VARCHAR ( 4 ), " +
                    "`contactInformation` TEXT, " +
                    "`priceListCode` VARCHAR ( 64 ), " +
                    "`deviceInformation` TEXT, " +
                    "`taskGUID` VARCHAR ( 64 ), " +
                    "`isTaxExclude` SMALLINT DEFAULT 0, " +
                    "`hasEqualizationTax` SMALLINT DEFAULT 0, " +
                    "`cashDiscount` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`showTaxDocument` SMALLINT DEFAULT 1, " +
                    "`showImageDocument` SMALLINT DEFAULT 0, " +
                    "`isFromBulletin` SMALLINT DEFAULT 0, " +
                    "`bulletinGUID` VARCHAR, " +
                    "`bulletinCode` VARCHAR, " +
                    "`bulletinIsBillable` SMALLINT DEFAULT 0, " +
                    "`isFromProspect` SMALLINT DEFAULT 0, " +
                    "`opportunityGUID` VARCHAR ( 64 ), " +
                    "PRIMARY KEY(`id`))"

        // VOpportunitiesFullReps exposes relation, and the opportunity search views keep the row
        // whose relation is 'owner'. If one opportunity has two owner rows, those views show it
        // twice.
        val cOpportunitiesReps =
            "CREATE TABLE IF NOT EXISTS `OpportunitiesReps` ( `opportunityGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `relation` VARCHAR ( 50 ), PRIMARY KEY(`opportunityGUID`,`userGUID`))"

        // Opportunities are keyed by opportunityGUID. likelihood is DECIMAL(8,2) and the money
        // fields DECIMAL(16,6), all defaulting to 0. estimatedQuantityValue is already here, so no
        // step may ALTER it in.
        val cOpportunities =
            "CREATE TABLE IF NOT EXISTS `Opportunities` ( `opportunityGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `subject` VARCHAR ( 100 ), `description` TEXT, `likelihood` DECIMAL ( 8 , 2 ) DEFAULT 0, `status` VARCHAR ( 64 ), `closed` SMALLINT DEFAULT 0, `customerGUID` VARCHAR ( 64 ), `customerName` VARCHAR ( 100 ), `contactGUID` VARCHAR ( 64 ), `contactName` VARCHAR ( 100 ), `leadGUID` VARCHAR ( 64 ), `estimatedCloseDate` VARCHAR ( 32 ), `estimatedCloseValue` DECIMAL ( 16 , 6 ) DEFAULT 0, `finalCloseDate` VARCHAR ( 32 ), `finalCloseValue` DECIMAL ( 16 , 6 ) DEFAULT 0, `localFlag` SMALLINT DEFAULT 0, `createdByGUID` VARCHAR ( 64 ), `createdByName` VARCHAR ( 100 ), `created` VARCHAR ( 32 ), `updatedByGUID` VARCHAR ( 64 ), `updatedByName` VARCHAR ( 100 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `tags` VARCHAR ( 150 ), `serverCodePrefix` VARCHAR ( 64 ), `serverCode` INTEGER, `deciderGUID` VARCHAR ( 64 ), `contractGUID` VARCHAR ( 64 ), `createdAtUser` VARCHAR ( 64 ), `statusReason` VARCHAR ( 64 ), `statusDescription` VARCHAR ( 64 ), `addressGUID` VARCHAR ( 64 ), `estimatedQuantityValue` DECIMAL ( 18 , 6 ) DEFAULT 0, PRIMARY KEY(`opportunityGUID`))"

        // Notes attach to any entity through relatedGUID and relatedType. alertOnOrder,
        // alertOnWorkorder, private and localFlag default to 0.
        val cNotes =
            "CREATE TABLE IF NOT EXISTS `Notes` ( `noteGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `relatedGUID` VARCHAR ( 64 ), `relatedType` VARCHAR ( 32 ), `header` VARCHAR ( 150 ), `content` TEXT, `created` VARCHAR ( 32 ), `alertOnOrder` SMALLINT DEFAULT 0, `localFlag` SMALLINT DEFAULT 0, `ownerGUID` VARCHAR ( 64 ), `ownerCode` VARCHAR ( 64 ), `ownerName` VARCHAR ( 100 ), `private` SMALLINT DEFAULT 0, `updatedBy` VARCHAR ( 64 ), `updatedByName` VARCHAR ( 100 ), `updated` VARCHAR ( 32 ), `alertOnWorkorder` SMALLINT DEFAULT 0, PRIMARY KEY(`noteGUID`))"

        // Media rows describe files attached to an entity through entity and entityGUID. Steps
        // 313, 324 and 339 add location, isFolder and level and fill them for existing rows.
        // complementary has no default, so it may be NULL.
        val cMedia =
            "CREATE TABLE IF NOT EXISTS `Media` ( `mediaGUID` VARCHAR ( 64 ), `entity` VARCHAR ( 40 ), `entityGUID` VARCHAR ( 64 ), `extension` VARCHAR ( 40 ), `route` TEXT, `sortOrder` INTEGER ( 3 ), `type` VARCHAR ( 40 ), `flag` SMALLINT DEFAULT 0, `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 14 ), `size` DECIMAL ( 5 , 2 ) DEFAULT 0, `code` VARCHAR ( 50 ), `complementary` SMALLINT, `description` VARCHAR ( 100 ), `parent` VARCHAR ( 64 ), `fileName` VARCHAR ( 150 ), PRIMARY KEY(`mediaGUID`))"

        // Manufacturers are keyed by manufacturerGUID. status defaults to 1. sorting is INTEGER
        // here, unlike Products.sorting, which is VARCHAR.
        val cManufacturers =
            "CREATE TABLE IF NOT EXISTS `Manufacturers` ( `manufacturerGUID` VARCHAR ( 64 ), `name` VARCHAR ( 200 ), `code` VARCHAR ( 64 ), `sorting` INTEGER, `description` TEXT, `status` SMALLINT DEFAULT 1, `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`manufacturerGUID`))"

        // The four-column key lets one entity hold several lines of interest of the same lineType,
        // one per code.
        val cLinesOfInterest =
            "CREATE TABLE IF NOT EXISTS `LinesOfInterest` ( `entityGUID` VARCHAR ( 64 ), `entityType` VARCHAR ( 100 ), `lineType` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `name` VARCHAR ( 100 ), `likelihood` DECIMAL ( 8 , 2 ) DEFAULT 0, `estimatedCloseValue` DECIMAL ( 16 , 6 ) DEFAULT 0, `estimatedQuantityValue` DECIMAL ( 18 , 6 ) DEFAULT 0, PRIMARY KEY(`entityGUID`,`entityType`,`lineType`,`code`))"

        // Links leads to users, one row per pair.
        val cLeadsReps =
            "CREATE TABLE IF NOT EXISTS `LeadsReps` ( `leadGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`leadGUID`,`userGUID`))"

        // Leads are keyed by leadGUID. Step 327 copies krCCost into the new costCenterCode column,
        // and step 319 adds categoryCode. Both are read by VSearchLeads.
        val cLeads =
            "CREATE TABLE IF NOT EXISTS `Leads` ( `leadGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `title` VARCHAR ( 32 ), `firstName` VARCHAR ( 100 ), `lastName` VARCHAR ( 100 ), `customerName` VARCHAR ( 100 ), `customerGUID` VARCHAR ( 64 ), `description` TEXT, `source` VARCHAR ( 100 ), `subject` VARCHAR ( 100 ), `language` VARCHAR ( 4 ), `telephone` VARCHAR ( 30 ), `mobile` VARCHAR ( 30 ), `fax` VARCHAR ( 150 ), `email` VARCHAR ( 150 ), `attendedBy` VARCHAR ( 200 ), `attendedByGUID` VARCHAR ( 64 ), `createdByGUID` VARCHAR ( 64 ), `updatedByGUID` VARCHAR ( 64 ), `status` VARCHAR ( 64 ), `position` VARCHAR ( 100 ), `isConverted` SMALLINT DEFAULT 0, `cancelledReason` VARCHAR ( 100 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `localFlag` SMALLINT DEFAULT 0, `activityCode` VARCHAR ( 100 ), `zone` VARCHAR ( 64 ), `allowMarketing` SMALLINT DEFAULT 0, `department` VARCHAR ( 64 ), `closeDate` VARCHAR ( 32 ), `cancelledCode` VARCHAR ( 8 ), `krCCost` VARCHAR ( 12 ), PRIMARY KEY(`leadGUID`))"

        // This table is dropped by step 329 on every device. VReports reads it only until step 330
        // rebuilds that view on SalesDocumentDeliveryNotesLines.
        val cLastSales =
            "CREATE TABLE IF NOT EXISTS `LastSales` ( `lastSaleGUID` VARCHAR ( 64 ), `uniqueCode` VARCHAR ( 64 ), `repUniqueCode` VARCHAR ( 64 ), `customerGUID` VARCHAR ( 64 ), `customerCode` VARCHAR ( 64 ), `productGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `productName` VARCHAR ( 200 ), `manufacturer` VARCHAR ( 200 ), `category` VARCHAR ( 200 ), `quantity` DECIMAL ( 18 , 6 ) DEFAULT 0, `unit` VARCHAR ( 16 ), `unitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `finalUnitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `dtoDesc` VARCHAR ( 50 ), `dto` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `subTotal` DECIMAL ( 18 , 6 ) DEFAULT 0, `cost` DECIMAL ( 18 , 6 ) DEFAULT 0, `date` VARCHAR ( 64 ), `documentCode` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `quantity2` DECIMAL ( 18 , 6 ) DEFAULT 0, `year` VARCHAR ( 4 ), `month` VARCHAR ( 2 ), `day` VARCHAR ( 2 ), `unit2` VARCHAR ( 16 ), `statusDoc` VARCHAR ( 50 ), `repGUID` VARCHAR ( 64 ), `currency` VARCHAR ( 6 ), `currencySymbol` VARCHAR ( 6 ), `quantityCancelled` DECIMAL ( 18 , 6 ) DEFAULT 0, `quantityCancelled2` DECIMAL ( 18 , 6 ) DEFAULT 0, `priceFactor` DECIMAL ( 16 , 6 ) DEFAULT 1, PRIMARY KEY(`lastSaleGUID`))"

        // Holds one amount per GUID, stored with a rep and a year and month as text. amount has no
        // default, so it reads NULL unless set.
        val cKrSaleStatistics =
            "CREATE TABLE IF NOT EXISTS `KR_SaleStatistics` ( " +
                    "`GUID` VARCHAR ( 64 ), `uniqueCode` VARCHAR ( 64 ), `repGUID` VARCHAR ( 64 ), " +
                    "`repCode` VARCHAR ( 64 ), `repName` VARCHAR ( 64 ), `year` VARCHAR ( 4 ), " +
                    "`month` VARCHAR ( 2 ), `amount` DECIMAL ( 16 , 2 ), `createdAt` VARCHAR ( 32 ), " +
                    "`updatedAt` VARCHAR ( 32 ), PRIMARY KEY(`GUID`))"


        // KR_Prices is keyed by krPriceGUID and is matched by productCode and tariffid.
        // priceFactor defaults to 1, and the discounts and quantities default to 0.
        val cKrPrices =
            "CREATE TABLE IF NOT EXISTS `KR_Prices` ( `krPriceGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `tariffid` VARCHAR ( 5 ), `price` DECIMAL ( 16 , 6 ) DEFAULT 0, `priceFactor` DECIMAL ( 16 , 6 ) DEFAULT 1, `dto1` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `minUnitSale` DECIMAL ( 16 , 6 ) DEFAULT 0, `minUnitBonif` DECIMAL ( 16 , 6 ) DEFAULT 0, `quantityBonif` DECIMAL ( 16 , 6 ) DEFAULT 0, `dateExpiration` VARCHAR ( 32 ), `rank` VARCHAR ( 5 ), `dateModified` VARCHAR ( 32 ), `costPlusPricePercentage` DECIMAL ( 8 , 2 ) DEFAULT 0, `revision` SMALLINT DEFAULT 0, PRIMARY KEY(`krPriceGUID`))"

        // Step 318 adds applyPrice, applyDto1 to applyDto3 and priceFactor, all defaulting to 1,
        // so existing rows read 1 for each after the upgrade.
        val cKrPriceQuantities =
            "CREATE TABLE IF NOT EXISTS `KR_PriceQuantities` ( `krPriceQuantityGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `customerCode` VARCHAR ( 64 ), `rank` VARCHAR ( 5 ), `ccType` SMALLINT, `tariffErpid` VARCHAR ( 5 ), `fromQuantity` DECIMAL ( 16 , 6 ) DEFAULT 0, `price` DECIMAL ( 16 , 6 ) DEFAULT 0, `dto1` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `dateModified` VARCHAR ( 32 ), `revision` SMALLINT DEFAULT 0, PRIMARY KEY(`krPriceQuantityGUID`))"

        // KR_Presentations uses the heigth spelling, like OrderLines, where Products uses height.
        val cKrPresentations =
            "CREATE TABLE IF NOT EXISTS `KR_Presentations` ( `krPresentationGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `codeBar` VARCHAR ( 64 ), `minUnitSale` DECIMAL ( 16 , 6 ) DEFAULT 0, `multiple` DECIMAL ( 16 , 6 ) DEFAULT 0, `length` DECIMAL ( 12 , 6 ) DEFAULT 0, `heigth` DECIMAL ( 12 , 6 ) DEFAULT 0, `width` DECIMAL ( 12 , 6 ) DEFAULT 0, `diameter` DECIMAL ( 12 , 6 ) DEFAULT 0, `thickness` DECIMAL ( 12 , 6 ) DEFAULT 0, `weight` DECIMAL ( 12 , 6 ) DEFAULT 0, `unit` VARCHAR ( 5 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`krPresentationGUID`))"

        // id is declared INTEGER and is the single key column, which makes it an alias of SQLite's
        // rowid. An insert that leaves id NULL gets the next free integer instead of failing.
        val kRPaymentsCollectedTable =
            "CREATE TABLE IF NOT EXISTS `KR_PaymentsCollected` ( " +
                    "`id` INTEGER, " +
                    "`customerGUID` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "`invoice` VARCHAR ( 64 ), " +
                    "`billDate` VARCHAR ( 32 ), " +
                    "`billDueDate` VARCHAR ( 32 ), " +
                    "`billAmount` DECIMAL ( 16 , 2 ) DEFAULT 0, " +
                    "`unpaid` SMALLINT DEFAULT 0, " +
                    "`remesado` SMALLINT DEFAULT 0, " +
                    "`agrup` SMALLINT DEFAULT 0, " +
                    "`docPago` VARCHAR ( 50 ), " +
                    "`canCollect` SMALLINT DEFAULT 0, " +
                    "`amountCollected` DECIMAL ( 16 , 2 ) DEFAULT 0, " +
                    "`collectionAmount` DECIMAL ( 16 , 2 ) DEFAULT 0, " +
                    "`collectionDate` VARCHAR ( 32 ), " +
                    "`collectionDateHR` VARCHAR ( 32 ), " +
                    "`collectionMethod` VARCHAR ( 50 ), " +
                    "`isBestreta` SMALLINT DEFAULT 0, " +
                    "`collectionObs` TEXT, " +
                    "`stamp` VARCHAR ( 100 ), " +
                    "`dateModified` VARCHAR ( 14 ), " +
                    "`customerCode` VARCHAR ( 64 ), " +
                    "PRIMARY KEY(`id`))"


        // Two indexes serve this table: idx_matpendenterpk on erpPK, and idx_customer_product_pend
        // on productErpId then customerErpId.
        val kRMaterialsPendingDelivery =
            "CREATE TABLE IF NOT EXISTS `KR_MatPendEnt` ( " +
                    "`GUID` VARCHAR ( 64 ), `customerErpId` VARCHAR ( 15 ), " +
                    "`productErpId` VARCHAR ( 20 ), `description` VARCHAR ( 100 ), `date` VARCHAR ( 8 ), " +
                    "`quantity` DECIMAL ( 16 , 6 ), `quantity2` DECIMAL ( 16 , 6 ), `erpPK` VARCHAR ( 30 ), " +
                    "`documentID` VARCHAR ( 30 ), `pendQuantity` DECIMAL ( 16 , 6 ), `pendQuantity2` DECIMAL ( 16 , 6 ), " +
                    "`dateModified` VARCHAR ( 14 ), PRIMARY KEY(`GUID`))"

        // KR_MatDep is keyed by GUID, and idx_matdeperpk indexes erpPK. The quantity, price and
        // discount columns have no default and read NULL unless set.
        val kRMaterialsPresentedChargeDeposit =
            "CREATE TABLE IF NOT EXISTS `KR_MatDep` ( `GUID` VARCHAR ( 64 ), `customerErpId` VARCHAR ( 15 ), " +
                    "`productErpId` VARCHAR ( 20 ), `description` VARCHAR ( 100 ), `date` VARCHAR ( 8 ), " +
                    "`quantity` DECIMAL ( 16 , 6 ), `quantity2` DECIMAL ( 16 , 6 ), `price` DECIMAL ( 16 , 6 ), " +
                    "`discount` DECIMAL ( 5 , 2 ), `discount2` DECIMAL ( 5 , 2 ), `discount3` DECIMAL ( 5 , 2 ), " +
                    "`erpPK` VARCHAR ( 30 ), `documentID` VARCHAR ( 30 ), `dateModified` VARCHAR ( 14 ), PRIMARY KEY(`GUID`))"

        // Each row pairs a customer or customer group with a product or product group. All four
        // ids are plain columns outside the key.
        val kRExclusivity =
            "CREATE TABLE IF NOT EXISTS `KR_Exclusivities` ( `krExclusivityGUID` VARCHAR ( 64 ), `customerErpId` VARCHAR ( 64 ), `customerGroupErpId` VARCHAR ( 64 ), `productErpId` VARCHAR ( 64 ), `productGroupErpId` VARCHAR ( 64 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`krExclusivityGUID`))"

        // Shares the LastSales column set except priceFactor and is keyed by lastSaleGUID. Step
        // 329 drops LastSales but leaves this table.
        val kRDueDelivery =
            "CREATE TABLE IF NOT EXISTS `KR_DueDelivery` ( `lastSaleGUID` VARCHAR ( 64 ), `uniqueCode` VARCHAR ( 64 ), `repUniqueCode` VARCHAR ( 64 ), `customerGUID` VARCHAR ( 64 ), `customerCode` VARCHAR ( 64 ), `productGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `productName` VARCHAR ( 200 ), `manufacturer` VARCHAR ( 200 ), `category` VARCHAR ( 200 ), `quantity` DECIMAL ( 18 , 6 ) DEFAULT 0, `unit` VARCHAR ( 16 ), `unitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `finalUnitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `dtoDesc` VARCHAR ( 50 ), `dto` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `subTotal` DECIMAL ( 18 , 6 ) DEFAULT 0, `cost` DECIMAL ( 18 , 6 ) DEFAULT 0, `date` VARCHAR ( 64 ), `documentCode` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `quantity2` DECIMAL ( 18 , 6 ) DEFAULT 0, `year` VARCHAR ( 4 ), `month` VARCHAR ( 2 ), `day` VARCHAR ( 2 ), `unit2` VARCHAR ( 16 ), `statusDoc` VARCHAR ( 50 ), `repGUID` VARCHAR ( 64 ), `currency` VARCHAR ( 6 ), `currencySymbol` VARCHAR ( 6 ), `quantityCancelled` DECIMAL ( 18 , 6 ) DEFAULT 0, `quantityCancelled2` DECIMAL ( 18 , 6 ) DEFAULT 0, PRIMARY KEY(`lastSaleGUID`))"

        // fromvig and tovig are 8-character text. Any comparison on them compares strings, not
        // dates.
        val kRCommercialCards =
            "CREATE TABLE IF NOT EXISTS `KR_CommercialCards` ( `krCommercialCardGUID` VARCHAR ( 64 ), `product` VARCHAR ( 64 ), `customer` VARCHAR ( 64 ), `ccType` VARCHAR ( 1 ), `fromvig` VARCHAR ( 8 ), `tovig` VARCHAR ( 8 ), `price` DECIMAL ( 16 , 6 ) DEFAULT 0, `dto1` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `minUnitSale` DECIMAL ( 16 , 6 ) DEFAULT 0, `rank` VARCHAR ( 5 ), `priceFactor` DECIMAL ( 16 , 6 ) DEFAULT 1, `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`krCommercialCardGUID`))"

        // Keyed by entityGUID and entity. VSearchAccounts LEFT JOINs on entityGUID only, so a
        // favourite row of any entity with a matching GUID marks the account.
        val cFavourites =
            "CREATE TABLE IF NOT EXISTS `Favourites` ( `entityGUID` VARCHAR ( 64 ), `entity` VARCHAR ( 100 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`entityGUID`,`entity`))"

        // The Dates table is keyed by date text. destroy does not clear it.
        val cDates =
            "CREATE TABLE IF NOT EXISTS `Dates` ( `date` VARCHAR ( 32 ), `year` VARCHAR ( 4 ), `month` VARCHAR ( 2 ), `day` VARCHAR ( 2 ), `quarter` VARCHAR ( 40 ), `semester` VARCHAR ( 40 ), `week` VARCHAR ( 40 ), `weekDay` VARCHAR ( 40 ), PRIMARY KEY(`date`))"

        // relation is stored per customer-user pair, and each pair can hold only one relation.
        val cCustomersReps =
            "CREATE TABLE IF NOT EXISTS `CustomersReps` ( `customerGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `relation` VARCHAR ( 50 ), PRIMARY KEY(`customerGUID`,`userGUID`))"

        // In the Customers baseline, entityType defaults to 1 and status to 0.
        // VSearchAccountAddresses lists extra addresses only for customers whose entityType is 2.
        // Steps 322, 327, 328 and 346 add columns, so those names must stay out of this statement.
        val cCustomers =
            "CREATE TABLE IF NOT EXISTS `Customers` ( " +
                    "`customerGUID` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "`fiscalName` VARCHAR ( 100 ), " +
                    "`commercialName` VARCHAR ( 100 ), " +
                    "`description` TEXT, " +
                    "`vat` VARCHAR ( 21 ), " +
                    "`address` VARCHAR ( 250 ), " +
                    "`address2` VARCHAR ( 250 ), " +
                    "`city` VARCHAR ( 64 ), " +
                    "`zip` VARCHAR ( 32 ), " +
                    "`country` VARCHAR ( 100 ), " +
                    "`state` VARCHAR ( 50 ), " +
                    "`tel1` VARCHAR ( 30 ), " +
                    "`tel2` VARCHAR ( 30 ), " +
                    "`tel3` VARCHAR ( 30 ), " +
                    "`fax` VARCHAR ( 150 ), " +
                    "`email` VARCHAR ( 150 ), " +
                    "`email2` VARCHAR ( 150 ), " +
                    "`email3` VARCHAR ( 150 ), " +
                    "`latitude` DECIMAL ( 16 , 8 ) DEFAULT 0, " +
                    "`longitude` DECIMAL ( 16 , 8 ) DEFAULT 0, " +
                    "`status` SMALLINT DEFAULT 0, " +
                    "`paymentMethod` VARCHAR ( 64 ), " +
                    "`dtoesp` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`created` VARCHAR ( 32 ), " +
                    "`updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "`priceListCode` VARCHAR ( 64 ), " +
                    "`language` VARCHAR ( 4 ), " +
                    "`stateCode` VARCHAR ( 50 ), " +
                    "`countryCode` VARCHAR ( 50 ), " +
                    "`various` SMALLINT DEFAULT 0, " +
                    "`entityType` SMALLINT DEFAULT 1, " +
                    "`customerCategory` VARCHAR ( 2 ), " +
                    "`risk` DECIMAL ( 18 , 2 ) DEFAULT 0, " +
                    "`taxCode` VARCHAR ( 100 ), " +
                    "`hasEqualizationTax` SMALLINT DEFAULT 0, " +
                    "`groupingCode` VARCHAR ( 64 ), " +
                    "`activityCode` VARCHAR ( 100 ), " +
                    "`iban` VARCHAR ( 50 ), " +
                    "`swift` VARCHAR ( 50 ), " +
                    "`paymentMethodCode` VARCHAR ( 100 ), " +
                    "`cashDiscount` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                    "`kr_tariffid` VARCHAR ( 5 ), " +
                    "`localFlag` SMALLINT DEFAULT 0, " +
                    "`isLocalOTC` SMALLINT DEFAULT 0, " +
                    "`isTaxExclude` SMALLINT DEFAULT 0, " +
                    "`zone` VARCHAR ( 64 ), " +
                    "`allowMarketing` SMALLINT DEFAULT 0, " +
                    "`krCCost` VARCHAR ( 12 ), " +
                    "`addressBillingCode` VARCHAR ( 64 ), " +
                    "`addressShippingCode` VARCHAR ( 64 ), " +
                    "`dateLastOpened` VARCHAR ( 32 ), " +
                    "`distributorCode` VARCHAR ( 64 ), " +
                    "`isDistributor` SMALLINT DEFAULT 0, " +
                    "PRIMARY KEY(`customerGUID`))"

        // Countries are keyed by countryGUID, while States point back through countryCode and
        // countryGUID.
        val cCountries =
            "CREATE TABLE IF NOT EXISTS `Countries` ( `countryGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `name` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`countryGUID`))"

        // Links contacts to users, one row per pair.
        val cContactsReps =
            "CREATE TABLE IF NOT EXISTS `ContactsReps` ( `contactGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`contactGUID`,`userGUID`))"

        // The key covers contact, entity and related GUID, so a contact holds one relationship per
        // related row. Step 348 adds status with default 1.
        val cContactsRel =
            "CREATE TABLE IF NOT EXISTS `ContactsRel` ( `contactGUID` VARCHAR ( 64 ), `relatedEntity` VARCHAR ( 100 ), `relatedGUID` VARCHAR ( 64 ), `relationship` VARCHAR ( 100 ), `department` VARCHAR ( 100 ), `assigned` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`contactGUID`,`relatedEntity`,`relatedGUID`))"

        // Contacts are keyed by contactGUID. Steps 286, 322 and 341 add lockByAdmin, the created
        // and updated-by GUIDs, and alias, which VSearchContactsAround reads.
        val cContacts =
            "CREATE TABLE IF NOT EXISTS `Contacts` ( `contactGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `title` VARCHAR ( 25 ), `firstName` VARCHAR ( 100 ), `lastName` VARCHAR ( 100 ), `description` TEXT, `image_uri` TEXT, `status` SMALLINT DEFAULT 0, `language` VARCHAR ( 4 ), `tel1` VARCHAR ( 30 ), `tel2` VARCHAR ( 30 ), `tel3` VARCHAR ( 30 ), `fax` VARCHAR ( 150 ), `email1` VARCHAR ( 150 ), `email2` VARCHAR ( 150 ), `email3` VARCHAR ( 150 ), `updatedBy` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `localFlag` SMALLINT DEFAULT 0, `allowMarketing` SMALLINT DEFAULT 0, PRIMARY KEY(`contactGUID`))"

        // value is part of the key, so one related row can hold several items under the same key
        // and type. Each distinct value is a separate row.
        val cContactItems =
            "CREATE TABLE IF NOT EXISTS `ContactItems` ( " +
                    "`relatedGUID` VARCHAR ( 64 ), `key` VARCHAR ( 64 ), `value` TEXT, `type` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`relatedGUID`,`key`,`value`,`type`))"

        // Holds one row per category and each GUID on its path, with that entry's level.
        val cCategoriesPath =
            "CREATE TABLE IF NOT EXISTS `CategoriesPath` ( " +
                    "`categoryGUID` VARCHAR ( 64 ), `pathGUID` VARCHAR ( 64 ), `level` INTEGER, PRIMARY KEY(`categoryGUID`,`pathGUID`))"

        // sortOrder and level are VARCHAR here, so ordering by them compares text: '10' sorts
        // before '9'.
        val cCategories =
            "CREATE TABLE IF NOT EXISTS `Categories` ( `categoryGUID` VARCHAR ( 64 ), `name` VARCHAR ( 100 ), `code` VARCHAR ( 64 ), `path` TEXT, `parent` VARCHAR ( 64 ), `status` SMALLINT DEFAULT 1, `sortOrder` VARCHAR ( 40 ), `level` VARCHAR ( 40 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`categoryGUID`))"

        // In the Cases baseline, GUID is the key. Steps 289, 302, 317 and 342 add flag,
        // projectCode, topic, read flags, dueDate, billable, krMaintenanceContractCode and
        // resolutionDate.
        val cCases =
            "CREATE TABLE IF NOT EXISTS `Cases` ( `GUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `subject` VARCHAR ( 100 ), `description` TEXT, `type` VARCHAR ( 64 ), `status` VARCHAR ( 64 ), `resolution` VARCHAR ( 64 ), `resolutionDescription` TEXT, `closed` SMALLINT DEFAULT 0, `customerGUID` VARCHAR ( 15 ), `customerName` VARCHAR ( 64 ), `contactGUID` VARCHAR ( 15 ), `contactName` VARCHAR ( 64 ), `reporterGUID` VARCHAR ( 15 ), `reporterName` VARCHAR ( 64 ), `createdAtUser` VARCHAR ( 32 ), `updatedAtUser` VARCHAR ( 32 ), `createdByGUID` VARCHAR ( 64 ), `updatedByGUID` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `localFlag` SMALLINT DEFAULT 0, PRIMARY KEY(`GUID`))"

        // Each case-user pair holds one relation. VCaseFullReps reads it with Reps, and the case
        // views keep 'owner'.
        val cCaseReps =
            "CREATE TABLE IF NOT EXISTS `CaseReps` ( `caseGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `relation` VARCHAR ( 50 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`caseGUID`,`userGUID`))"

        // Campaigns are keyed by GUID, and status is free text.
        val cCampaigns =
            "CREATE TABLE IF NOT EXISTS `Campaigns` ( `GUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `name` VARCHAR ( 100 ), `status` VARCHAR ( 64 ), `createdByGUID` VARCHAR ( 64 ), `createdByName` VARCHAR ( 100 ), `created` VARCHAR ( 32 ), `updatedByGUID` VARCHAR ( 64 ), `updatedByName` VARCHAR ( 100 ), `updated` VARCHAR ( 32 ), PRIMARY KEY(`GUID`))"

        // Links campaigns to users, one relation per pair.
        val cCampaignReps =
            "CREATE TABLE IF NOT EXISTS `CampaignReps` ( " +
                    "`campaignGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), " +
                    "`relation` VARCHAR ( 50 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`campaignGUID`,`userGUID`))"

        // Activities point to their campaign through campaignGUID. startAt and endAt are text.
        val cCampaignActivities =
            "CREATE TABLE IF NOT EXISTS `CampaignActivities` ( `GUID` VARCHAR ( 64 ), " +
                    "`campaignGUID` VARCHAR ( 64 ), `type` VARCHAR ( 64 ), `objective` VARCHAR ( 100 ), " +
                    "`description` TEXT, `status` VARCHAR ( 64 ), `createdByGUID` VARCHAR ( 64 ), " +
                    "`createdByName` VARCHAR ( 100 ), `created` VARCHAR ( 32 ), `updatedByGUID` VARCHAR ( 64 ), " +
                    "`updatedByName` VARCHAR ( 100 ), `updated` VARCHAR ( 32 ), `startAt` VARCHAR " +
                    "( 64 ), `endAt` VARCHAR ( 64 ), PRIMARY KEY(`GUID`))"

        // Bulletins are keyed by the local id, like OrderHeaders. status defaults to 0, and
        // destroy keeps those rows. Steps 305, 315 and 344 add contactGUID, hoursPackGUID and
        // isShippingAddressDifferent.
        val cBulletins =
            "CREATE TABLE IF NOT EXISTS `Bulletins` ( `id` VARCHAR ( 64 ), " +
                    "`bulletinGUID` VARCHAR ( 64 ), `customerGUID` VARCHAR ( 64 ), " +
                    "`customerCode` VARCHAR ( 64 ), " +
                    "`customerName` VARCHAR ( 250 ), `serverCodePrefix` VARCHAR ( 64 ), `serverCode` INTEGER, `customerInformation` TEXT, `contactInformation` " +
                    "TEXT, `paymentAddress` TEXT, `actionAddress` TEXT, `repGUID` VARCHAR ( 64 ), `repInfo` TEXT, `status` SMALLINT " +
                    "DEFAULT 0, `flag` VARCHAR ( 64 ) DEFAULT NULL, `contractGUID` VARCHAR ( 64 ), `requiresQuotation` SMALLINT DEFAULT " +
                    "0, `serviceDescription` TEXT, `customerComments` TEXT, `comments` TEXT, `pdf` TEXT, `pdfLast` TEXT, `approverGUID` " +
                    "VARCHAR ( 64 ), `approverInfo` TEXT, `approved` VARCHAR ( 32 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 14 ), `ref` VARCHAR ( 100 ), `language` VARCHAR ( 4 ), `deviceInformation` TEXT, " +
                    "`taskGUID` VARCHAR ( 64 ), `isFromProspect` SMALLINT DEFAULT 0, `caseGUID` VARCHAR ( 64 ), `hasOrder` SMALLINT DEFAULT " +
                    "0, PRIMARY KEY(`id`))"

        // Types belong to a bulletin through bulletinInternalID and carry a code with its
        // description.
        val cBulletinTypes =
            "CREATE TABLE IF NOT EXISTS `BulletinTypes` ( `id` VARCHAR ( 64 ), `bulletinInternalID` VARCHAR ( 64 ), `bulletinGUID` VARCHAR ( 64 " +
                    "), `code` VARCHAR ( 100 ), `description` VARCHAR ( 255 ), " +
                    "`dateModified` VARCHAR ( 14 ), PRIMARY KEY(`id`))"

        // Each row ties one user to a bulletin. The row has its own id, so the same user can be
        // added twice to one bulletin.
        val cBulletinTechs =
            "CREATE TABLE IF NOT EXISTS `BulletinTechs` ( `id` VARCHAR ( 64 ), " +
                    "`bulletinInternalID` VARCHAR ( 64 ), " +
                    "`bulletinGUID` VARCHAR ( 64 ), " +
                    "`userGUID` VARCHAR ( 64 ), " +
                    "`dateModified` VARCHAR ( 14 ), " +
                    "PRIMARY KEY(`id`))"

        // quantity defaults to 1. isInvoice, isLoan and isFromCustomer default to 0.
        val cBulletinMaterials =
            "CREATE TABLE IF NOT EXISTS `BulletinMaterials` ( `id` VARCHAR ( 64 ), `bulletinInternalID` VARCHAR ( 64 ), `bulletinGUID` VARCHAR ( 64 ), `productGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `name` VARCHAR ( 200 ), `serialNumber` VARCHAR ( 45 ), `manufacturerGUID` VARCHAR ( 64 ), `manufacturer` VARCHAR ( 200 ), `categoryGUID` VARCHAR ( 64 ), `category` VARCHAR ( 200 ), `quantity` DECIMAL ( 18 , 6 ) DEFAULT 1, `isInvoice` SMALLINT DEFAULT 0, `isLoan` SMALLINT DEFAULT 0, `isFromCustomer` SMALLINT DEFAULT 0, `dateModified` VARCHAR ( 14 ), PRIMARY KEY(`id`))"

        // difHours is DECIMAL(10,2), and distance is DECIMAL(16,4) with distanceUnits stored as
        // text. Steps 311 and 312 add commuting and description.
        val cBulletinHours =
            "CREATE TABLE IF NOT EXISTS `BulletinHours` ( `id` VARCHAR ( 64 ), `bulletinInternalID` VARCHAR ( 64 ), `bulletinGUID` VARCHAR ( 64 ), `repGUID` VARCHAR ( 64 ), `repInfo` TEXT, `startDate` VARCHAR ( 32 ), `endDate` VARCHAR ( 32 ), `isInvoice` SMALLINT DEFAULT 0, `distance` DECIMAL ( 16 , 4 ) DEFAULT 0, `distanceUnits` VARCHAR ( 50 ), `dateModified` VARCHAR ( 14 ), `difHours` DECIMAL ( 10 , 2 ) DEFAULT 0, `productGUID` VARCHAR ( 64 ), PRIMARY KEY(`id`))"

        // Rows are keyed by id and tied to a customer by customerGUID. amount has no default, and
        // the three state flags default to 0.
        val cBillsOfExchange =
            "CREATE TABLE IF NOT EXISTS `BillsOfExchange` ( " +
                    "`id` VARCHAR ( 64 ), " +
                    "`customerGUID` VARCHAR ( 64 ), " +
                    "`invoice` VARCHAR ( 64 ), " +
                    "`description` TEXT, " +
                    "`amount` DECIMAL ( 18 , 6 ), " +
                    "`invoiceDate` VARCHAR ( 32 ), " +
                    "`dueDate` VARCHAR ( 32 ), " +
                    "`isRejected` SMALLINT DEFAULT 0, " +
                    "`remitted` SMALLINT DEFAULT 0, " +
                    "`grouped` SMALLINT DEFAULT 0, " +
                    "`kr_docPago` VARCHAR ( 50 ), " +
                    "`kr_canCollect` SMALLINT DEFAULT 0, " +
                    "`created` VARCHAR ( 32 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "PRIMARY KEY(`id`))"

        // Auxs is a lookup table read by area, section and code, for example area 'opportunity'
        // and section 'status'. sortorder is INTEGER(8) and feeds the search views' sortorder.
        // Steps 309 and 345 add hiddenOnCreate and the parent and path columns.
        val cAuxs =
            "CREATE TABLE IF NOT EXISTS `Auxs` ( " +
                    "`auxGUID` VARCHAR ( 64 ), " +
                    "`area` VARCHAR ( 100 ), " +
                    "`section` VARCHAR ( 100 ), " +
                    "`code` VARCHAR ( 100 ), " +
                    "`description` VARCHAR ( 255 ), " +
                    "`isDefault` SMALLINT DEFAULT 0, " +
                    "`sortorder` INTEGER ( 8 ), " +
                    "`colour` VARCHAR ( 32 ), " +
                    "`created` VARCHAR ( 32 ), " +
                    "`updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 14 ), " +
                    "PRIMARY KEY(`auxGUID`))"

        // AuditLogs is keyed by GUID. destroy does not clear it, so entries outlive a data reset.
        val cAuditLogs =
            "CREATE TABLE IF NOT EXISTS `AuditLogs` ( " +
                    "`GUID` VARCHAR ( 64 ), " +
                    "`type` SMALLINT DEFAULT 0, " +
                    "`message` TEXT, " +
                    "`created` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`GUID`))"

        // The key covers address, related row and entity, so one address GUID can serve several
        // rows. The views use lowercase relatedEntity values ('account', 'lead', 'contact',
        // 'case', 'opportunity'), unlike RelatedTo, which uses table names.
        val cAddresses =
            "CREATE TABLE IF NOT EXISTS `Addresses` ( " +
                    "`addressGUID` VARCHAR ( 64 ), " +
                    "`relatedGUID` VARCHAR ( 64 ), " +
                    "`relatedEntity` VARCHAR ( 100 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "`name` VARCHAR ( 100 ), " +
                    "`description` TEXT, " +
                    "`address` VARCHAR ( 250 ), " +
                    "`address2` VARCHAR ( 250 ), " +
                    "`city` VARCHAR ( 64 ), `zip` VARCHAR ( 32 ), `country` VARCHAR ( 100 ), `countryCode` VARCHAR ( 50 ), `state` VARCHAR ( 50 ), " +
                    "`stateCode` VARCHAR ( 50 ), " +
                    "`tel1` VARCHAR ( 30 ), " +
                    "`tel2` VARCHAR ( 30 ), " +
                    "`email` VARCHAR ( 150 ), " +
                    "`latitude` DECIMAL ( 16 , 8 ) DEFAULT 0, " +
                    "`longitude` DECIMAL ( 16 , 8 ) DEFAULT 0, " +
                    "`billing` SMALLINT DEFAULT 0, " +
                    "`shipping` SMALLINT DEFAULT 0, " +
                    "`visiting` SMALLINT DEFAULT 0, " +
                    "`localFlag` SMALLINT DEFAULT 0, " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`addressGUID`,`relatedGUID`,`relatedEntity`))"

        // Indexes are created after the tables above because CREATE INDEX fails on a table that
        // does not exist yet. IF NOT EXISTS turns a repeat into a no-op.
        val idxProducts =
            "CREATE INDEX IF NOT EXISTS `idx_products` ON `Products` ( `code`)"

        // orderInternalID leads this index, so it serves lookups of all lines of one order as well
        // as lookups by order and product.
        val idxOrderLines =
            "CREATE INDEX IF NOT EXISTS `idx_orderlines_id_prod` ON `OrderLines` ( `orderInternalID`, `productGUID`)"
        // The two erpPK indexes let rows be found by ERP key without a full scan of KR_MatPendEnt
        // or KR_MatDep.
        val idxKrMatPendEnt =
            "CREATE INDEX IF NOT EXISTS `idx_matpendenterpk` ON `KR_MatPendEnt` ( " +
                    "`erpPK`" +
                    ")"
        val idxKrMatDep =
            "CREATE INDEX IF NOT EXISTS `idx_matdeperpk` ON `KR_MatDep` ( " +
                    "`erpPK`" +
                    ")"


        // idx_customers indexes Customers.code but is not unique, so two customers can share a
        // code.
        val idxCustomers =
            "CREATE INDEX IF NOT EXISTS `idx_customers` ON `Customers` ( `code`)"

        // productErpId leads this index, so it serves lookups by product, or by product and
        // customer, but not by customer alone.
        val idxKrMatPendEnt2 =
            "CREATE INDEX IF NOT EXISTS `idx_customer_product_pend` ON `KR_MatPendEnt` ( " +
                    "`productErpId` ASC, `customerErpId` ASC)"
        // idx_customer_product lives only until step 329 drops LastSales, because dropping a table
        // drops its indexes.
        val idxLastSales =
            "CREATE INDEX IF NOT EXISTS `idx_customer_product` ON `LastSales` ( " +
                    "`productGUID` ASC, `customerGUID` ASC)"

        // VTasks lists every row a task points at in RelatedTo, one branch per table, joined by
        // UNION ALL, which keeps duplicates. The || operator returns NULL if either side is NULL:
        // serverCode 15 with prefix 'A' gives '15A', but a NULL prefix gives a NULL code.
        val vTasks = "CREATE VIEW VTasks AS "+
                "SELECT c.customerGUID AS guid, c.code AS code, " +
                        "c.fiscalName as name, c.commercialName as name2, " +
                        "rl.entityGUID AS taskGUID, rl.relatedEntity AS entity " +
                "FROM Customers c " +
                "INNER JOIN RelatedTo rl " +
                "ON (c.customerGUID = rl.relatedGUID AND rl.relatedEntity='Customers') " +

                "UNION ALL " +

                "SELECT l.leadGUID AS guid, l.code AS code, " +
                        "l.firstName || ' ' || l.lastName as name, l.customerName as name2, " +
                        "rl.entityGUID AS taskGUID, rl.relatedEntity AS entity " +
                "FROM Leads l " +
                "INNER JOIN RelatedTo rl " +
                "ON (l.leadGUID = rl.relatedGUID AND rl.relatedEntity='Leads') " +

                "UNION ALL " +

                "SELECT p.productGUID AS guid, p.code AS code, " +
                        "p.name as name, '' as name2, " +
                        "rl.entityGUID AS taskGUID, rl.relatedEntity AS entity " +
                "FROM Products p " +
                "INNER JOIN RelatedTo rl " +
                "ON (p.productGUID = rl.relatedGUID AND rl.relatedEntity='Products') " +

                "UNION ALL " +

                "SELECT o.opportunityGUID AS guid, o.code AS code, " +
                        "o.subject as name, o.customerName as name2, " +
                        "rl.entityGUID AS taskGUID, rl.relatedEntity AS entity " +
                "FROM Opportunities o " +
                "INNER JOIN RelatedTo rl " +
                "ON (o.opportunityGUID = rl.relatedGUID AND rl.relatedEntity='Opportunities') " +

                "UNION ALL " +

                "SELECT o.orderHeaderGUID AS guid, o.serverCode || o.serverCodePrefix AS code, " +
                        "o.customerCode || o.customerName as name, o.ref as name2, " +
                        "rl.entityGUID AS taskGUID, rl.relatedEntity AS entity " +
                "FROM OrderHeaders o " +
                "INNER JOIN RelatedTo rl " +
                "ON (o.orderHeaderGUID = rl.relatedGUID AND rl.relatedEntity='OrderHeaders') " +

                "UNION ALL " +

                "SELECT o.bulletinGUID AS guid, o.serverCode || o.serverCodePrefix AS code, " +
                        "o.customerCode || o.customerName as name, o.ref as name2, " +
                        "rl.entityGUID AS taskGUID, rl.relatedEntity AS entity " +
                "FROM Bulletins o " +
                "INNER JOIN RelatedTo rl " +
                "ON (o.bulletinGUID = rl.relatedGUID AND rl.relatedEntity='Bulletins')"

        // VSearchProducts is recreated by steps 337 and 338 on every device, so queries see the
        // step 338 columns, including manufacturerGUID, canBeSold and kr_productFamily.
        val vSearchProducts =
            "CREATE VIEW VSearchProducts AS " +
                    "SELECT p.productGUID AS GUID, p.code AS code, p.name AS name, p.description AS description " +
                    "FROM Products p " +
                    "ORDER BY p.name"
        // The comma join with a WHERE acts as an inner join: a rep with no OpportunitiesReps row
        // does not appear, and a rep on three opportunities appears three times.
        val vOpportunitiesFullReps = "CREATE VIEW VOpportunitiesFullReps AS " +
                "SELECT opr.opportunityGUID, opr.relation, r.* " +
                "FROM Reps r, OpportunitiesReps opr " +
                "WHERE r.userGUID = opr.userGUID"

        // Steps 298, 332, 340 and 342 drop and rebuild this view. They run on new installs too, so
        // the step 342 definition is the one every device ends with.
        val vSearchOpportunities = "CREATE VIEW VSearchOpportunities AS " +
                "SELECT " +
                "(ifnull(o.subject,'') || ' ' || " +
                "ifnull(ld.firstName,'') || ' ' || ifnull(ld.lastName,'') || ' ' || " +
                "ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || " +
                "ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'')) AS fullSearch," +
                "ifnull(ac.fiscalName,o.customerName) AS fiscalName," +
                "ac.commercialName AS tradeName," +
                "ifnull(cn.firstName || cn.lastName,o.contactName) AS contactFullName," +
                "ld.firstName || ld.lastName AS leadFullName," +
                "o.opportunityGUID AS opportunityGUID," +
                "o.code AS code," +
                "o.status AS status," +
                "o.subject AS subject," +
                "o.likelihood AS likelihood," +
                "o.estimatedCloseValue AS estimatedCloseValue," +
                "o.estimatedCloseDate AS estimatedCloseDate," +
                "o.created AS created," +
                "o.updated AS updated,"+
                "o.closed AS closed,"+
                "ifnull(ac.customerGUID,o.customerGUID) AS accountGUID," +
                "ifnull(cn.contactGUID,o.contactGUID) AS contactGUID," +
                " ifnull(cn.contactGUID,o.deciderGUID) AS deciderGUID," +
                "ifnull(ld.leadGUID,o.leadGUID) AS leadGUID," +
                "o.localFlag AS localFlag," +
                " opr.userGUID AS ownerGUID," +
                " ifnull(opr.firstName,'') || ' ' || ifnull(opr.lastName,'') AS ownerName," +
                " opr.userUriImage AS ownerImage," +
                " aux.sortorder as sortorder," +
                " addr.city AS city" +
                " FROM Opportunities o" +
                " LEFT JOIN Customers ac ON o.opportunityGUID=ac.customerGUID " +
                "LEFT JOIN Contacts cn ON o.contactGUID=cn.contactGUID AND o.deciderGUID=cn.contactGUID " +
                "LEFT JOIN Leads ld ON o.leadGUID=ld.leadGUID " +
                "LEFT JOIN VOpportunitiesFullReps opr ON o.opportunityGUID = opr.opportunityGUID AND opr.relation = 'owner' " +
                "LEFT JOIN Auxs aux on o.status = aux.code AND area = 'opportunity' AND section = 'status' "+
                "LEFT JOIN Addresses addr on o.opportunityGUID = addr.relatedGUID AND addr.relatedEntity = 'opportunity' AND addr.localFlag > 0"

        // Like VOpportunitiesFullReps, this view yields one row per case-user pair with the user's
        // Reps columns. Users without a Reps row drop out.
        val vCaseFullReps = "CREATE VIEW VCaseFullReps AS " +
                "SELECT car.caseGUID, car.relation, r.* " +
                "FROM Reps r, CaseReps car " +
                "WHERE r.userGUID = car.userGUID"

        // Steps 342 and 349 drop and rebuild VSearchCases on every device, so the step 349
        // definition is the one queries read.
        val vSearchCases = "CREATE VIEW VSearchCases AS " +
                "SELECT " +
                "(ifnull(c.subject,'') || ' ' || " +
                " ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || " +
                "ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'')) AS fullSearch," +
                "ifnull(ac.fiscalName,c.customerName) AS fiscalName," +
                "ac.commercialName AS tradeName, " +
                "ifnull(cn.firstName || ' ' || cn.lastName,c.contactName) AS contactFullName, " +
                "ifnull(cn.firstName || ' ' || cn.lastName,c.reporterName) AS reporterFullName," +
                "c.customerGUID AS caseGUID," +
                "c.code AS code," +
                "c.status AS status ," +
                "c.type AS type," +
                "c.subject AS subject," +
                "c.created AS created," +
                "c.updated AS updated, "+
                "ifnull(ac.customerGUID,c.customerGUID) AS accountGUID," +
                "ifnull(cn.contactGUID,c.contactGUID) AS contactGUID," +
                "ifnull(cn.contactGUID,c.reporterGUID) AS reporterGUID," +
                "c.localFlag AS localFlag," +
                "car.userGUID AS ownerGUID," +
                "ifnull(car.firstName,'') || ' ' || ifnull(car.lastName,'') AS ownerName," +
                "car.userUriImage AS ownerImage," +
                "aux.sortorder as sortorder," +
                "addr.city AS city" +
                " FROM Cases c" +
                " LEFT JOIN Customers ac ON c.customerGUID=ac.customerGUID " +
                "LEFT JOIN Contacts cn ON c.contactGUID=cn.contactGUID AND c.reporterGUID=cn.contactGUID " +
                "LEFT JOIN VCaseFullReps car ON c.customerGUID = car.caseGUID AND car.relation = 'owner' " +
                "LEFT JOIN Auxs aux on c.status = aux.code AND area = 'case' AND section = 'status' "+
                "AND c.type = aux.code AND area = 'case' AND section = 'type' "+
                "LEFT JOIN Addresses addr on c.customerGUID = addr.relatedGUID AND addr.relatedEntity = 'case' AND addr.localFlag > 0"


        // favourite is the result of IS NOT NULL, so it reads 1 when a Favourites row matches and
        // 0 otherwise. ORDER BY various DESC puts customers with various 1 ahead of the rest, each
        // group sorted by fiscalName. Steps 284, 322, 331 and 348 rebuild the view.
        val vSearchAccounts =
            "CREATE VIEW VSearchAccounts AS " +
                    "SELECT c.customerGUID AS GUID, c.code AS code, c.fiscalName AS fiscalName, " +
                    "c.commercialName AS tradeName, c.vat AS vat, c.address || ' ' || c.address2 AS address, c.city AS city, " +
                    "c.zip AS zip, c.stateCode AS stateCode, c.state AS state, c.countryCode AS countryCode, c.country AS country, " +
                    "c.tel1 AS tel1, c.tel2 AS tel2, c.email AS email, c.email2 AS email2, " +
                    "c.fax AS fax, c.entityType AS entityType, c.activityCode, " +
                    "c.priceListCode AS priceListCode, c.kr_tariffid AS krTariffid, " +
                    "(f.entityGUID IS NOT NULL) As favourite, c.various AS various, c.status AS status, c.localFlag AS localFlag, " +
                    "c.isLocalOTC AS isLocalOTC, c.dateLastOpened AS dateLastOpened, c.distributorCode AS distributorCode, " +
                    "c.isDistributor AS isDistributor " +
                    "FROM Customers c " +
                    "LEFT OUTER JOIN Favourites f " +
                    "ON (c.customerGUID = f.entityGUID) " +
                    "ORDER BY c.various DESC, c.fiscalName ASC"

        // The first branch gives one 'Account' row per customer with its main address and a NULL
        // addressGUID. The second branch adds a row for each visiting account address of customers
        // whose entityType is 2. Such a customer with two visiting addresses appears three times.
        val vSearchAccountAddresses =
            "CREATE VIEW VSearchAccountAddresses AS " +
                    "SELECT 'Account' AS type, customerGUID AS GUID, NULL AS addressGUID, " +
                    "latitude AS latitude, longitude AS longitude, fiscalName AS fiscalName, " +
                    "commercialName AS commercialName, 'Main_Address' AS description, " +
                    "address AS address, address2 AS address2, city AS city, zip AS zip, country AS country, " +
                    "state AS state, tel1 AS tel1, tel2 AS tel2, email AS email, entityType AS entityType, " +
                    "localFlag AS localFlag, '' As favourite FROM " +
                    "Customers " +
                    "UNION ALL " +
                    "SELECT 'Address' AS type, a.relatedGUID AS GUID, a.addressGUID AS addressGUID, " +
                    "a.latitude AS latitude, a.longitude AS longitude, c.fiscalName AS fiscalName, " +
                    "c.commercialName AS commercialName, a.name AS description, " +
                    "a.address AS address, a.address2 AS address2, a.city AS city, a.zip AS zip, a.country AS country, " +
                    "a.state AS state, a.tel1 AS tel1, a.tel2 AS tel2, a.email AS email, c.entityType AS entityType, " +
                    "a.localFlag AS localFlag, '' As favourite FROM Addresses a, Customers c " +
                    "WHERE a.relatedGUID=c.customerGUID AND c.entityType = 2 AND a.visiting = 1 AND a.relatedEntity='account'"


        // Step 330 drops this view and rebuilds it on SalesDocumentDeliveryNotesLines. Every
        // device, new or upgraded, runs that step, so this LastSales version never stays.
        val vReports = "CREATE VIEW VReports AS " +
                "SELECT SUM(quantity2) AS quantity, SUM(subTotal) AS amount, " +
                "COUNT(DISTINCT documentCode) AS numDocuments, COUNT(*) AS numLines, " +
                "year, month, productCode, productName, lastSaleGUID, " +
                "repUniqueCode, date FROM LastSales " +
                "GROUP BY year, month, productCode, lastSaleGUID, " +
                "repUniqueCode, date, documentCode"

        // A line is listed while quantity2 minus quantityCanceled2 minus quantityServed2 is above
        // 0: 10, 2 and 5 leave 3 and the line shows; 10, 5 and 5 leave 0 and it does not. A NULL
        // in any of the three makes the result NULL, and the line drops out. Only headers with
        // type 0 are read.
        val vOrderLinesServed = "CREATE VIEW VOrderLinesServed AS " +
                "SELECT oh.customerGUID AS customerGUID,oh.serverCodePrefix AS orderPrefix," +
                "oh.serverCode AS orderCode,ol.code AS productCode,ol.name AS productName," +
                "ol.quantity AS quantity,ol.quantity2 AS quantity2,ol.quantityServed AS quantityServed," +
                "ol.quantityServed2 AS quantityServed2,ol.quantityCanceled AS quantityCanceled," +
                "ol.quantityCanceled2 AS quantityCanceled2 FROM OrderHeaders oh,OrderLines ol " +
                "WHERE oh.id=ol.orderInternalID AND oh.type=0 AND " +
                "(ol.quantity2-ol.quantityCanceled2-ol.quantityServed2)> 0"

        // Tables, then indexes, then views
        db.execSQL(cTaxes)
        db.execSQL(cTasks)
        db.execSQL(cTaskResults)
        db.execSQL(cTaskRelations)
        db.execSQL(cSuspects)
        db.execSQL(cStocks)
        db.execSQL(cStates)
        db.execSQL(cResources)
        db.execSQL(cReps)
        db.execSQL(cRepProducts)
        db.execSQL(cRelatedTo)
        db.execSQL(cRegulateIds)
        db.execSQL(cQuotationStatistics)
        db.execSQL(cProducts)
        db.execSQL(cProductCategories)
        db.execSQL(cPriceLists)
        db.execSQL(cPriceListLines)
        db.execSQL(cPaymentMethods)
        db.execSQL(cOrderTotals)
        db.execSQL(cOrderTaxes)
        db.execSQL(cOrderLines)
        db.execSQL(cOrderHeaders)
        db.execSQL(cOpportunitiesReps)
        db.execSQL(cOpportunities)
        db.execSQL(cNotes)
        db.execSQL(cMedia)
        db.execSQL(cManufacturers)
        db.execSQL(cLinesOfInterest)
        db.execSQL(cLeadsReps)
        db.execSQL(cLeads)
        db.execSQL(cLastSales)
        db.execSQL(cKrSaleStatistics)
        db.execSQL(cKrPrices)
        db.execSQL(cKrPriceQuantities)
        db.execSQL(cKrPresentations)
        db.execSQL(kRPaymentsCollectedTable)
        db.execSQL(kRMaterialsPendingDelivery)
        db.execSQL(kRMaterialsPresentedChargeDeposit)
        db.execSQL(kRExclusivity)
        db.execSQL(kRDueDelivery)
        db.execSQL(kRCommercialCards)
        db.execSQL(cFavourites)
        db.execSQL(cDates)
        db.execSQL(cCustomersReps)
        db.execSQL(cCustomers)
        db.execSQL(cCountries)
        db.execSQL(cContactsReps)
        db.execSQL(cContactsRel)
        db.execSQL(cContacts)
        db.execSQL(cContactItems)
        db.execSQL(cCategoriesPath)
        db.execSQL(cCategories)
        db.execSQL(cCases)
        db.execSQL(cCaseReps)
        db.execSQL(cCampaigns)
        db.execSQL(cCampaignReps)
        db.execSQL(cCampaignActivities)
        db.execSQL(cBulletins)
        db.execSQL(cBulletinTypes)
        db.execSQL(cBulletinTechs)
        db.execSQL(cBulletinMaterials)
        db.execSQL(cBulletinHours)
        db.execSQL(cBillsOfExchange)
        db.execSQL(cAuxs)
        db.execSQL(cAuditLogs)
        db.execSQL(cAddresses)
        // The index statements follow every table they cover. Running one before its table would
        // fail and roll back the whole onCreate.
        db.execSQL(idxProducts)
        db.execSQL(idxOrderLines)
        db.execSQL(idxKrMatPendEnt)
        db.execSQL(idxKrMatDep)
        db.execSQL(idxCustomers)
        db.execSQL(idxKrMatPendEnt2)
        db.execSQL(idxLastSales)
        // The views come last. The ones for VSearchProducts, VSearchOpportunities, VSearchCases,
        // VSearchAccounts and VReports are replaced by later steps of upgradeDbVersion on every
        // device, so editing them here changes nothing users see.
        db.execSQL(vTasks)
        db.execSQL(vSearchProducts)
        db.execSQL(vOpportunitiesFullReps)
        db.execSQL(vSearchOpportunities)
        db.execSQL(vCaseFullReps)
        db.execSQL(vSearchCases)
        db.execSQL(vSearchAccounts)
        db.execSQL(vSearchAccountAddresses)
        db.execSQL(vReports)
        db.execSQL(vOrderLinesServed)

        // Version 0 passes every oldVersion < N test, so a new database gets the baseline and then
        // every step, ending in the same schema an upgraded device reaches. Each step must
        // therefore also work on the baseline: an ALTER TABLE ADD of a column already written
        // above, or a CREATE INDEX of an existing name, throws and rolls the build back.
        upgradeDbVersion(db, 0, DATA_BASE_VERSION)
    }
    /**
     * The platform calls this when the stored version is below DATA_BASE_VERSION, inside its
     * schema transaction. It logs a warning and replays the steps above oldVersion. The steps
     * alter, add and rebuild objects; only steps 300, 329, 335 and 336 delete rows or drop tables.
     */
    override
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.w(
            CompanyDB::class.java.name,
            "Upgrading database from version " +
                    oldVersion + " to " +
                    newVersion + ", which will destroy all old data"
        )

        // newVersion is passed along, but each step inside is chosen by oldVersion alone: a device
        // at 350 opening with 355 runs steps 351 to 355, in file order.
        upgradeDbVersion(db, oldVersion, newVersion)


    }

    // Schema upgrade steps, applied in order for each database version older than the current one.
    private fun upgradeDbVersion(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Each step runs at most once per device, so a step already shipped must not be edited:
        // devices past it never run it again, while new installs would get the edited form. A new
        // step goes at the end, numbered DATA_BASE_VERSION after that value is raised by one. A
        // device at 300 runs steps 301 to 355.
        if (oldVersion < 284) {
            // The drop is needed because CREATE VIEW IF NOT EXISTS would otherwise keep the
            // VSearchAccounts that onCreate has just built.
            db.execSQL("DROP VIEW IF EXISTS VSearchAccounts")

            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchAccounts AS SELECT c.customerGUID AS GUID, c.code AS code, c.fiscalName AS fiscalName, c.commercialName AS tradeName, c.vat AS vat, c.address || ' ' || c.address2 AS address, c.city AS city, c.zip AS zip, c.stateCode AS stateCode, c.state AS state, c.countryCode AS countryCode, c.country AS country, c.tel1 AS tel1, c.tel2 AS tel2, c.email AS email, c.email2 AS email2, c.fax AS fax, c.entityType AS entityType, c.activityCode, c.priceListCode AS priceListCode, c.kr_tariffid AS krTariffid, (f.entityGUID IS NOT NULL) As favourite, c.various AS various, c.status AS status, c.localFlag AS localFlag, c.isLocalOTC AS isLocalOTC, c.dateLastOpened AS dateLastOpened, c.distributorCode AS distributorCode, c.isDistributor AS isDistributor FROM Customers c LEFT OUTER JOIN Favourites f ON (c.customerGUID = f.entityGUID) ORDER BY c.various DESC, c.fiscalName ASC")
        }

        if (oldVersion < 285) {
            // Plain CREATE INDEX throws if the name exists, which the single run per step avoids.
            // The index lives on LastSales and goes when step 329 drops that table.
            db.execSQL("CREATE INDEX idx_customer_product_code ON LastSales (productCode ASC, customerGUID ASC)")
        }

        if (oldVersion<286) {
            // The new column defaults to 0, so every existing contact reads lockByAdmin 0 after
            // the upgrade.
            db.execSQL("ALTER TABLE Contacts ADD lockByAdmin SMALLINT DEFAULT 0")
        }

        if (oldVersion < 287) {
            // Adds flag and the related-entity columns to Tasks. VSearchTasks reads all four, so
            // this step has to precede steps 348 and 351.
            db.execSQL("ALTER TABLE Tasks ADD flag SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Tasks ADD relatedEntity VARCHAR(40)")
            db.execSQL("ALTER TABLE Tasks ADD relatedEntityGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Tasks ADD relatedEntityName VARCHAR(256)")
        }

        if (oldVersion < 288) {
            // Projects is created only here, not in onCreate. Step 345 later alters it, which
            // works because both steps run in order on every path.
            db.execSQL("CREATE TABLE IF NOT EXISTS Projects (GUID VARCHAR(64), code VARCHAR(64), name VARCHAR(200), description TEXT, serieCode VARCHAR(20), public SMALLINT DEFAULT 0, status SMALLINT DEFAULT 0, statusesHiddenInKanban VARCHAR(1000), sortOrder INTEGER(11), created VARCHAR(32), updated VARCHAR(32), dateModified VARCHAR(32), PRIMARY KEY (GUID))")
        }

        if (oldVersion < 289) {
            // Adds the flag, project, topic, type and read columns that the case search views read
            // from step 293 on.
            db.execSQL("ALTER TABLE Cases ADD flag SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Cases ADD projectCode VARCHAR(64)")
            db.execSQL("ALTER TABLE Cases ADD priority SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Cases ADD topic VARCHAR(64)")
            db.execSQL("ALTER TABLE Cases ADD topicSortOrder INTEGER(8)")
            db.execSQL("ALTER TABLE Cases ADD topicName VARCHAR(64)")
            db.execSQL("ALTER TABLE Cases ADD typeSortOrder INTEGER(8)")
            db.execSQL("ALTER TABLE Cases ADD typeName VARCHAR(64)")
            db.execSQL("ALTER TABLE Cases ADD readByUser SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Cases ADD readByContact SMALLINT DEFAULT 0")
        }

        if (oldVersion < 290) {
            // CaseWatchers mirrors CaseReps, with one relation per case-user pair.
            db.execSQL("CREATE TABLE IF NOT EXISTS CaseWatchers (caseGUID VARCHAR(64), userGUID VARCHAR(64), assigned VARCHAR(32), relation VARCHAR(50), dateModified VARCHAR(32), PRIMARY KEY (caseGUID, userGUID))")
            // VCaseFullWatchers joins watchers to Reps the same way VCaseFullReps joins reps:
            // watchers without a Reps row drop out.
            db.execSQL("CREATE VIEW IF NOT EXISTS VCaseFullWatchers AS SELECT car.caseGUID, car.relation, r.* FROM Reps r, CaseWatchers car WHERE r.userGUID = car.userGUID")
        }

        if (oldVersion < 291) {
            // The key spans GUID, relatedEntity and relatedGUID, so the same comment GUID can be
            // stored once for each related row.
            db.execSQL("CREATE TABLE IF NOT EXISTS Comments (GUID VARCHAR(64), relatedEntity VARCHAR(100), relatedGUID VARCHAR(64), code VARCHAR(64), origin VARCHAR(64), authorEntity VARCHAR(40), authorEntityGUID VARCHAR(64), authorEntityName VARCHAR(256), comment TEXT, visibleInPortal SMALLINT DEFAULT 0, localFlag SMALLINT DEFAULT 0, created VARCHAR(32), updated VARCHAR(32), dateModified VARCHAR(32), PRIMARY KEY (GUID,relatedEntity,relatedGUID))")
        }

        if (oldVersion < 292) {
            // Links rows are keyed by GUID, entity and entityGUID, and carry the related row's
            // entity, GUID and name along with relation.
            db.execSQL("CREATE TABLE IF NOT EXISTS Links (GUID VARCHAR(64), entity VARCHAR(40), entityGUID VARCHAR(64), code VARCHAR(64), relatedEntity VARCHAR(100), relatedGUID VARCHAR(64), relatedEntityName VARCHAR(100), relation VARCHAR(64), description TEXT, createdByGUID VARCHAR(64), createdByName VARCHAR(100), created VARCHAR(32), updatedByGUID VARCHAR(64), updatedByName VARCHAR(100), updated VARCHAR(32), dateModified VARCHAR(32), PRIMARY KEY (GUID,entity,entityGUID))")
        }

        // This definition keys the owner and address joins on c.GUID and exposes the topic,
        // projectCode, priority, readByUser, flag and closed columns that step 289 put on Cases.
        if (oldVersion < 293) {
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchCases AS SELECT (ifnull(c.subject,'') || ' ' ||  ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'')) AS fullSearch," +
                    "ifnull(ac.fiscalName,c.customerName) AS fiscalName," +
                    "ac.commercialName AS tradeName, " +
                    "ifnull(cn.firstName || ' ' || cn.lastName,c.contactName) AS contactFullName, " +
                    "ifnull(cn.firstName || ' ' || cn.lastName,c.reporterName) AS reporterFullName," +
                    "c.GUID AS caseGUID," +
                    "c.code AS code," +
                    "c.status AS status ," +
                    "c.type AS type," +
                    "c.topic AS topic," +
                    "c.projectCode AS projectCode," +
                    "c.priority AS priority," +
                    "c.readByUser AS readByUser," +
                    "c.flag AS flag," +
                    "c.closed AS closed," +
                    "c.subject AS subject," +
                    "c.created AS created," +
                    "c.updated AS updated," +
                    "ifnull(ac.customerGUID,c.customerGUID) AS accountGUID," +
                    "ifnull(cn.contactGUID,c.contactGUID) AS contactGUID," +
                    "ifnull(cn.contactGUID,c.reporterGUID) AS reporterGUID," +
                    "c.localFlag AS localFlag," +
                    "car.userGUID AS ownerGUID," +
                    "ifnull(car.firstName,'') || ' ' || ifnull(car.lastName,'') AS ownerName," +
                    "car.userUriImage AS ownerImage," +
                    "aux.sortorder as sortorder," +
                    "addr.city AS city " +
                    "FROM Cases c " +
                    "LEFT JOIN Customers ac ON c.customerGUID=ac.customerGUID " +
                    "LEFT JOIN Contacts cn ON c.contactGUID=cn.contactGUID AND c.reporterGUID=cn.contactGUID " +
                    "LEFT JOIN VCaseFullReps car ON c.GUID = car.caseGUID AND car.relation = 'owner' " +
                    "LEFT JOIN Auxs aux on c.status = aux.code AND area = 'case' AND section = 'status' " +
                    "AND c.type = aux.code AND area = 'case' AND section = 'type' " +
                    "LEFT JOIN Addresses addr on c.GUID = addr.relatedGUID AND addr.relatedEntity = 'case' AND addr.localFlag > 0")
        }

        if(oldVersion < 294){
            // TaskWorkLogs is keyed by GUID and taskGUID. timeSpent is an INTEGER, and
            // VSearchTasks sums it per task. Steps 295, 303, 306, 307 and 310 add columns to it.
            db.execSQL("CREATE TABLE IF NOT EXISTS TaskWorkLogs (GUID VARCHAR(64), " +
                    "taskGUID VARCHAR(64), " +
                    "repGUID VARCHAR(64), " +
                    "repName VARCHAR(64), " +
                    "date VARCHAR(32), " +
                    "timeSpent INTEGER, " +
                    "description TEXT, " +
                    "createdAtUser VARCHAR(32), " +
                    "updatedAtUser VARCHAR(32), " +
                    "createdByGUID VARCHAR(64), " +
                    "updatedByGUID VARCHAR(64), " +
                    "created VARCHAR(32), " +
                    "updated VARCHAR(32), " +
                    "dateModified VARCHAR(32), " +
                    "PRIMARY KEY (GUID, taskGUID))")
        }

        if(oldVersion < 295) {
            // This step depends on step 294: ALTER TABLE fails on a table that does not exist, so
            // the order of these two steps must stay.
            db.execSQL("ALTER TABLE TaskWorkLogs ADD localFlag SMALLINT DEFAULT 0")
        }

        if (oldVersion < 296) {
            // VSearchOrders is first created here and is rebuilt by steps 297, 299, 316, 323 and
            // 343. The step 343 definition is the one every device ends with.
            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")

            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchOrders AS " +
                    "SELECT " +
                    "o.id AS id," +
                    "o.customerGUID AS customerGUID," +
                    "o.customerCode AS customerCode," +
                    "o.customerName AS customerName," +
                    "o.comments AS comments, " +
                    "o.orderHeaderGUID AS orderHeaderGUID, " +
                    "o.customerInformation AS customerInformation, " +
                    "o.repGUID AS repGUID, " +
                    "o.repInfo AS repInfo, " +
                    "o.serverCode AS serverCode, " +
                    "o.serverCodePrefix AS serverCodePrefix, " +
                    "o.status AS status, " +
                    "o.flag AS flag, " +
                    "o.currency AS currency, " +
                    "o.currencySymbol AS currencySymbol, " +
                    "o.currencyValue AS currencyValue, " +
                    "o.type AS type, " +
                    "o.dto AS dto, " +
                    "o.cashDiscount AS cashDiscount, " +
                    "o.isFromBulletin AS isFromBulletin, " +
                    "o.created AS created," +
                    "o.updated AS updated, " +
                    "o.dateModified AS dateModified, " +
                    "ot.value AS totalToPrint " +
                    "FROM OrderHeaders o " +
                    "LEFT OUTER JOIN OrderTotals ot ON (o.orderInternalID = ot.orderInternalID) " +
                    "WHERE (o.dto > 0 || o.cashDiscount > 0 AND ot.code = 'subtotalWithLineDiscHeaderDisc') OR (ot.code = 'subtotalWithLineDisc')  " +
                    "ORDER BY o.updated DESC")
        }

        // Here the totals are joined by o.id = ot.orderInternalID, the header's local id, which is
        // the same link OrderLines uses.
        if (oldVersion < 297) {
            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")

            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchOrders AS " +
                    "SELECT " +
                    "o.id AS id," +
                    "o.customerGUID AS customerGUID," +
                    "o.customerCode AS customerCode," +
                    "o.customerName AS customerName," +
                    "o.comments AS comments, " +
                    "o.orderHeaderGUID AS orderHeaderGUID, " +
                    "o.customerInformation AS customerInformation, " +
                    "o.repGUID AS repGUID, " +
                    "o.repInfo AS repInfo, " +
                    "o.serverCode AS serverCode, " +
                    "o.serverCodePrefix AS serverCodePrefix, " +
                    "o.status AS status, " +
                    "o.flag AS flag, " +
                    "o.currency AS currency, " +
                    "o.currencySymbol AS currencySymbol, " +
                    "o.currencyValue AS currencyValue, " +
                    "o.type AS type, " +
                    "o.dto AS dto, " +
                    "o.cashDiscount AS cashDiscount, " +
                    "o.isFromBulletin AS isFromBulletin, " +
                    "o.created AS created," +
                    "o.updated AS updated, " +
                    "o.dateModified AS dateModified, " +
                    "ot.value AS totalToPrint " +
                    "FROM OrderHeaders o " +
                    "LEFT OUTER JOIN OrderTotals ot ON (o.id = ot.orderInternalID) " +
                    "WHERE (o.dto > 0 || o.cashDiscount > 0 AND ot.code = 'subtotalWithLineDiscHeaderDisc') OR (ot.code = 'subtotalWithLineDisc')  " +
                    "ORDER BY o.updated DESC")
        }

        // This drop-and-create is repeated by steps 332, 340 and 342, each time with a fuller
        // column list.
        if(oldVersion < 298){
            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunities")

            db.execSQL("CREATE VIEW VSearchOpportunities AS " +
                    "SELECT (ifnull(o.subject,'') || ' ' || " +
                    "ifnull(ld.firstName,'') || ' ' || ifnull(ld.lastName,'') || ' ' || " +
                    "ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || " +
                    "ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'')) AS fullSearch," +
                    "ifnull(ac.fiscalName,o.customerName) AS fiscalName," +
                    "ac.commercialName AS tradeName," +
                    "ifnull(cn.firstName || cn.lastName,o.contactName) AS contactFullName," +
                    "ld.firstName || ld.lastName AS leadFullName," +
                    "o.opportunityGUID AS opportunityGUID," +
                    "o.code AS code," +
                    "o.status AS status," +
                    "o.subject AS subject," +
                    "o.likelihood AS likelihood," +
                    "o.estimatedCloseValue AS estimatedCloseValue," +
                    "o.estimatedCloseDate AS estimatedCloseDate," +
                    "o.created AS created," +
                    "o.updated AS updated," +
                    "o.closed AS closed," +
                    "ifnull(ac.customerGUID,o.customerGUID) AS accountGUID," +
                    "ifnull(cn.contactGUID,o.contactGUID) AS contactGUID, " +
                    "ifnull(cn.contactGUID,o.deciderGUID) AS deciderGUID," +
                    "ifnull(ld.leadGUID,o.leadGUID) AS leadGUID," +
                    "o.localFlag AS localFlag, " +
                    "opr.userGUID AS ownerGUID, " +
                    "ifnull(opr.firstName,'') || ' ' || ifnull(opr.lastName,'') AS ownerName, " +
                    "opr.userUriImage AS ownerImage, " +
                    "aux.sortorder as sortorder, " +
                    "addr.city AS city " +
                    "FROM Opportunities o " +
                    "LEFT JOIN Customers ac ON o.opportunityGUID=ac.customerGUID " +
                    "LEFT JOIN Contacts cn ON o.contactGUID=cn.contactGUID AND o.deciderGUID=cn.contactGUID " +
                    "LEFT JOIN Leads ld ON o.leadGUID=ld.leadGUID " +
                    "LEFT JOIN VOpportunitiesFullReps opr ON o.opportunityGUID = opr.opportunityGUID AND opr.relation = 'owner' " +
                    "LEFT JOIN Auxs aux on o.status = aux.code AND area = 'opportunity' AND section = 'status' " +
                    "LEFT JOIN Addresses addr on o.opportunityGUID = addr.relatedGUID AND addr.relatedEntity = 'opportunity' AND addr.localFlag > 0")
        }

        // UserRelations declares GUID as its primary key in the column definition; num is a plain
        // INT with no default.
        if (oldVersion < 299){
            db.execSQL("CREATE TABLE IF NOT EXISTS UserRelations (GUID VARCHAR(64) PRIMARY KEY, code VARCHAR(64), name VARCHAR(64), sortOrder VARCHAR(40), onlyReps SMALLINT DEFAULT 0, num INT, section VARCHAR(40), contractGUID VARCHAR(64), created VARCHAR(32), updated VARCHAR(32), dateModified VARCHAR(14))")

            // From this step on, VSearchOrders uses an INNER JOIN, so a header with no matching
            // totals row is left out of the view.
            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")

            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchOrders AS " +
                    "SELECT " +
                    "o.id AS id,o.customerGUID AS customerGUID," +
                    "o.customerCode AS customerCode," +
                    "o.customerName AS customerName," +
                    "o.comments AS comments, " +
                    "o.orderHeaderGUID AS orderHeaderGUID, " +
                    "o.customerInformation AS customerInformation, " +
                    "o.repGUID AS repGUID, " +
                    "o.repInfo AS repInfo, " +
                    "o.serverCode AS serverCode, " +
                    "o.serverCodePrefix AS serverCodePrefix, " +
                    "o.status AS status, " +
                    "o.flag AS flag, " +
                    "o.currency AS currency, " +
                    "o.currencySymbol AS currencySymbol, " +
                    "o.currencyValue AS currencyValue, " +
                    "o.type AS type, " +
                    "o.dto AS dto, " +
                    "o.cashDiscount AS cashDiscount, " +
                    "o.isFromBulletin AS isFromBulletin, " +
                    "o.created AS created," +
                    "o.updated AS updated, " +
                    "o.dateModified AS dateModified, " +
                    "ot.value AS totalToPrint " +
                    "FROM OrderHeaders o " +
                    "INNER JOIN OrderTotals ot ON (o.id = ot.orderInternalID) " +
                    "WHERE (o.dto > 0 || o.cashDiscount > 0 AND ot.code = 'subtotalWithLineDiscHeaderDisc') OR (ot.code = 'subtotalWithLineDisc') " +
                    "ORDER BY o.updated DESC")

        }
        // For example, a totals row with a NULL orderHeaderGUID whose header has status 1 is
        // deleted; the same row under a status 0 header stays. Rows that carry an orderHeaderGUID
        // are kept in both cases.
        if (oldVersion < 300) {
            // Borramos totales e impuestos sin orderHeaderGUID de pedidos con estado distinto de 0
            db.execSQL(
                    "DELETE FROM OrderTotals WHERE orderInternalID IN " +
                            "(SELECT o.id FROM OrderHeaders o WHERE o.status <> 0) " +
                            "AND orderHeaderGUID IS NULL;")
            db.execSQL(
                    "DELETE FROM OrderTaxes WHERE orderInternalID IN " +
                            "(SELECT o.id FROM OrderHeaders o WHERE o.status <> 0) " +
                            "AND orderHeaderGUID IS NULL;")
        }

        // Reps gets status, defaulting to 0, and repCode, which starts NULL.
        if (oldVersion < 301) {
            db.execSQL("ALTER TABLE Reps ADD status SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Reps ADD repCode VARCHAR(64)")
        }

        // estimatedTime is a plain INT with no default, so existing cases read NULL.
        if (oldVersion < 302) {
            db.execSQL("ALTER TABLE Cases ADD dueDate VARCHAR(32)")
            db.execSQL("ALTER TABLE Cases ADD estimatedTime INT")
            db.execSQL("ALTER TABLE Cases ADD billable SMALLINT DEFAULT 0")
        }

        // billable defaults to 0, so existing work logs read as not billable.
        if (oldVersion < 303) {
            db.execSQL("ALTER TABLE TaskWorkLogs ADD billable SMALLINT DEFAULT 0")
        }

        // estimatedTime starts NULL for existing tasks. VSearchTasks counts a NULL estimate as 0
        // when it computes timeBalance.
        if (oldVersion < 304) {
            db.execSQL("ALTER TABLE Tasks ADD estimatedTime INT")
            db.execSQL("ALTER TABLE Tasks ADD billable SMALLINT DEFAULT 0")
        }

        // contactGUID is added with no default, so existing bulletins read NULL.
        if (oldVersion < 305) {
            db.execSQL("ALTER TABLE Bulletins ADD contactGUID VARCHAR(64)")
        }

        // bulletinGUID on a work log is a plain column; nothing here checks it against Bulletins.
        if (oldVersion < 306) {
            db.execSQL("ALTER TABLE TaskWorkLogs ADD bulletinGUID VARCHAR(64)")
        }
        // verifiedAt, verifiedByGUID and verifiedByName start NULL, while verified defaults to 0.
        if (oldVersion < 307) {
            db.execSQL("ALTER TABLE TaskWorkLogs ADD verified SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE TaskWorkLogs ADD verifiedAt VARCHAR(32)")
            db.execSQL("ALTER TABLE TaskWorkLogs ADD verifiedByGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE TaskWorkLogs ADD verifiedByName VARCHAR(64)")
        }
        // assignedByName and assignedByGUID start NULL for existing tasks.
        if (oldVersion < 308) {
            db.execSQL("ALTER TABLE Tasks ADD assignedByName VARCHAR(200)")
            db.execSQL("ALTER TABLE Tasks ADD assignedByGUID VARCHAR(64)")
        }
        // hiddenOnCreate defaults to 0 for every existing Auxs row.
        if (oldVersion < 309) {
            db.execSQL("ALTER TABLE Auxs ADD hiddenOnCreate SMALLINT DEFAULT 0")
        }
        // commuting defaults to 0 for existing work logs.
        if (oldVersion < 310) {
            db.execSQL("ALTER TABLE TaskWorkLogs ADD commuting SMALLINT DEFAULT 0")
        }
        if (oldVersion < 311) {
            db.execSQL("ALTER TABLE BulletinHours ADD commuting SMALLINT DEFAULT 0")
        }
        // BulletinHours gets a free-text description with no default.
        if (oldVersion < 312) {
            db.execSQL("ALTER TABLE BulletinHours ADD description TEXT")
        }

        // This step only reworks rows with complementary = 0. isFolder and type are reset for
        // them, and location is derived from size.
        if (oldVersion < 313) {
            db.execSQL("ALTER TABLE Media ADD location VARCHAR(64)")
            db.execSQL("ALTER TABLE Media ADD isFolder SMALLINT DEFAULT 0")
            db.execSQL("UPDATE Media SET isFolder = 0 WHERE complementary = 0")
            db.execSQL("UPDATE Media SET type = null WHERE complementary = 0")
            // For complementary 0 rows, size 3.5 gives 'local' and size 0 gives 'web'. A row with
            // NULL size fails both tests and keeps a NULL location.
            db.execSQL("UPDATE Media SET location = 'local' WHERE complementary = 0 AND size > 0")
            db.execSQL("UPDATE Media SET location = 'web' WHERE complementary = 0 AND size = 0")
        }

        // OpportunitiesValidations declares GUID as its key and links to an opportunity by
        // opportunityGUID. actionNum is a SMALLINT with no default.
        if (oldVersion < 314) {
            db.execSQL("CREATE TABLE IF NOT EXISTS OpportunitiesValidations " +
                    "(GUID VARCHAR(64) PRIMARY KEY, " +
                    "opportunityGUID VARCHAR(64), " +
                    "actionNum SMALLINT, " +
                    "repGUID VARCHAR(64), " +
                    "repName VARCHAR(64), " +
                    "date VARCHAR(32), " +
                    "comment TEXT, " +
                    "createdBy VARCHAR(64), " +
                    "updatedBy VARCHAR(64), " +
                    "createdByName VARCHAR(64), " +
                    "updatedByName VARCHAR(64), " +
                    "created VARCHAR(32), " +
                    "updated VARCHAR(32), " +
                    "dateModified VARCHAR(32), " +
                    "localFlag SMALLINT DEFAULT 0)")
        }
        // PackHours stores its hour counts as INT, and closed is an INT with no default. Bulletins
        // point to a pack through the hoursPackGUID column added below.
        if (oldVersion < 315) {
            db.execSQL("CREATE TABLE IF NOT EXISTS PackHours " +
                    "(GUID VARCHAR(64) PRIMARY KEY, " +
                    "code VARCHAR(64), " +
                    "customerGUID VARCHAR(64), " +
                    "hours INT, " +
                    "hoursDone INT, " +
                    "hoursRealDone INT, " +
                    "multiplier INT, " +
                    "subject VARCHAR(64), " +
                    "validityStart VARCHAR(32), " +
                    "validityEnd VARCHAR(32), " +
                    "closed INT, " +
                    "status VARCHAR(64), " +
                    "created VARCHAR(32), " +
                    "createdBy VARCHAR(64), " +
                    "updated VARCHAR(32), " +
                    "updatedBy VARCHAR(64), " +
                    "dateModified VARCHAR(32), " +
                    "localFlag SMALLINT DEFAULT 0)")

            // hoursPackGUID starts NULL on every existing bulletin.
            db.execSQL("ALTER TABLE Bulletins ADD hoursPackGUID VARCHAR(64)")
        }

        // The WHERE clause now also checks the second branch against header dto and cashDiscount
        // both being 0.
        if (oldVersion < 316) {
            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchOrders AS " +
                    "SELECT " +
                    "o.id AS id," +
                    "o.customerGUID AS customerGUID," +
                    "o.customerCode AS customerCode," +
                    "o.customerName AS customerName," +
                    "o.comments AS comments, " +
                    "o.orderHeaderGUID AS orderHeaderGUID, " +
                    "o.customerInformation AS customerInformation, " +
                    "o.repGUID AS repGUID, " +
                    "o.repInfo AS repInfo, " +
                    "o.serverCode AS serverCode, " +
                    "o.serverCodePrefix AS serverCodePrefix, " +
                    "o.status AS status, " +
                    "o.flag AS flag, " +
                    "o.currency AS currency, " +
                    "o.currencySymbol AS currencySymbol, " +
                    "o.currencyValue AS currencyValue, " +
                    "o.type AS type, " +
                    "o.dto AS dto, " +
                    "o.cashDiscount AS cashDiscount, " +
                    "o.isFromBulletin AS isFromBulletin, " +
                    "o.created AS created," +
                    "o.updated AS updated, " +
                    "o.dateModified AS dateModified, " +
                    "ot.value AS totalToPrint " +
                    "FROM OrderHeaders o " +
                    "INNER JOIN OrderTotals ot ON o.id = ot.orderInternalID " +
                    "WHERE (o.dto > 0 || o.cashDiscount > 0 AND ot.code = 'subtotalWithLineDiscHeaderDisc') OR (o.dto = 0 AND o.cashDiscount = 0 AND ot.code = 'subtotalWithLineDisc') " +
                    "ORDER BY o.updated DESC")
        }

        // KR_MaintenanceContract is keyed by GUID. Cases reference it through
        // krMaintenanceContractCode, added just below, by code rather than GUID.
        if (oldVersion < 317) {
            db.execSQL("CREATE TABLE IF NOT EXISTS KR_MaintenanceContract " +
                    "(GUID VARCHAR(64) PRIMARY KEY, " +
                    "code VARCHAR(64), " +
                    "contractCode VARCHAR(64), " +
                    "serie VARCHAR(64), " +
                    "numero INT, " +
                    "typeCode VARCHAR(64), " +
                    "typeDescription VARCHAR(64), " +
                    "date VARCHAR(32), " +
                    "customerGUID VARCHAR(64), " +
                    "customerCode VARCHAR(64), " +
                    "contractDescription VARCHAR(64), " +
                    "description VARCHAR(64), " +
                    "productCode VARCHAR(64), " +
                    "productGroupCode VARCHAR(64), " +
                    "productGroupDescription VARCHAR(64), " +
                    "entryAt VARCHAR(32), " +
                    "expirationAt VARCHAR(32), " +
                    "created VARCHAR(32), " +
                    "updated VARCHAR(32), " +
                    "dateModified VARCHAR(32), " +
                    "localFlag SMALLINT DEFAULT 0)")
            // krMaintenanceContractCode starts NULL on every existing case.
            db.execSQL("ALTER TABLE Cases ADD krMaintenanceContractCode VARCHAR(64)")
        }

        // With every apply flag defaulting to 1 and priceFactor to 1, existing quantity-price rows
        // keep reading as fully applied after the upgrade.
        if (oldVersion < 318) {
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD applyPrice SMALLINT DEFAULT 1")
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD applyDto1 SMALLINT DEFAULT 1")
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD applyDto2 SMALLINT DEFAULT 1")
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD applyDto3 SMALLINT DEFAULT 1")
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD priceFactor DECIMAL(16,6) DEFAULT 1")
        }

        // Leads gets categoryCode, which VSearchLeads and VSearchLeadsAround read from step 350
        // on.
        if (oldVersion < 319) {
            db.execSQL("ALTER TABLE Leads ADD categoryCode VARCHAR(64)")
        }

        // idx_product_manufacturer indexes Products.manufacturerGUID, which VSearchProducts
        // exposes from step 337 on.
        if (oldVersion < 320) {
            db.execSQL("CREATE INDEX idx_product_manufacturer ON Products (manufacturerGUID ASC)")
        }

        // All four indexes go away with their tables in step 329, two steps later on every path.
        if (oldVersion < 321) {
            db.execSQL("CREATE INDEX idx_lastsales_product_code ON LastSales (productCode ASC)")
            db.execSQL("CREATE INDEX idx_lastsales_customer_guid ON LastSales (customerGUID ASC)")
            db.execSQL("CREATE INDEX idx_quotation_product_code ON QuotationStatistics (productCode ASC)")
            db.execSQL("CREATE INDEX idx_quotation_customer_guid ON QuotationStatistics (customerGUID ASC)")

        }

        // The created and updated-by columns start NULL for existing customers and contacts. The
        // VSearchAccounts rebuild below exposes them for customers.
        if (oldVersion < 322) {
            db.execSQL("ALTER TABLE Customers ADD createdByGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Customers ADD updatedByGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Contacts ADD createdByGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Contacts ADD updatedByGUID VARCHAR(64)")

            // The drop is needed because the CREATE below uses IF NOT EXISTS and would otherwise
            // keep the older view.
            db.execSQL("DROP VIEW IF EXISTS VSearchAccounts")

            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchAccounts AS SELECT c.customerGUID AS GUID, c.code AS code, c.fiscalName AS fiscalName, c.commercialName AS tradeName, c.vat AS vat, c.address || ' ' || c.address2 AS address, c.city AS city, c.zip AS zip, c.stateCode AS stateCode, c.state AS state, c.countryCode AS countryCode, c.country AS country, c.tel1 AS tel1, c.tel2 AS tel2, c.email AS email, c.email2 AS email2, c.fax AS fax, c.entityType AS entityType, c.activityCode, c.priceListCode AS priceListCode, c.kr_tariffid AS krTariffid, (f.entityGUID IS NOT NULL) As favourite, c.various AS various, c.status AS status, c.localFlag AS localFlag, c.isLocalOTC AS isLocalOTC, c.dateLastOpened AS dateLastOpened, c.distributorCode AS distributorCode, c.isDistributor AS isDistributor, c.created AS created, c.createdByGUID AS createdByGUID, c.updated AS updated, c.updatedByGUID AS updatedByGUID FROM Customers c LEFT OUTER JOIN Favourites f ON (c.customerGUID = f.entityGUID) ORDER BY c.various DESC, c.fiscalName ASC")
        }

        // This rebuild adds opportunityGUID to VSearchOrders, a column OrderHeaders has had since
        // onCreate.
        if (oldVersion < 323) {
            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchOrders AS " +
                    "SELECT " +
                    "o.id AS id," +
                    "o.customerGUID AS customerGUID," +
                    "o.customerCode AS customerCode," +
                    "o.customerName AS customerName," +
                    "o.comments AS comments, " +
                    "o.orderHeaderGUID AS orderHeaderGUID, " +
                    "o.customerInformation AS customerInformation, " +
                    "o.repGUID AS repGUID, " +
                    "o.repInfo AS repInfo, " +
                    "o.serverCode AS serverCode, " +
                    "o.serverCodePrefix AS serverCodePrefix, " +
                    "o.status AS status, " +
                    "o.flag AS flag, " +
                    "o.currency AS currency, " +
                    "o.currencySymbol AS currencySymbol, " +
                    "o.currencyValue AS currencyValue, " +
                    "o.type AS type, " +
                    "o.dto AS dto, " +
                    "o.cashDiscount AS cashDiscount, " +
                    "o.isFromBulletin AS isFromBulletin, " +
                    "o.opportunityGUID AS opportunityGUID, " +
                    "o.created AS created," +
                    "o.updated AS updated, " +
                    "o.dateModified AS dateModified, " +
                    "ot.value AS totalToPrint " +
                    "FROM OrderHeaders o " +
                    "INNER JOIN OrderTotals ot ON o.id = ot.orderInternalID " +
                    "WHERE (o.dto > 0 || o.cashDiscount > 0 AND ot.code = 'subtotalWithLineDiscHeaderDisc') OR (o.dto = 0 AND o.cashDiscount = 0 AND ot.code = 'subtotalWithLineDisc') " +
                    "ORDER BY o.updated DESC")

            // This column is added just before step 329 drops QuotationStatistics, so it never
            // lasts past the upgrade.
            db.execSQL("ALTER TABLE QuotationStatistics ADD opportunityGUID VARCHAR(64)")

        }

        // level starts NULL for existing media, and step 339 later sets those NULLs to 50.
        if (oldVersion < 324) {
            db.execSQL("ALTER TABLE Media ADD level INT")
        }

        // SalesDocuments declares GUID as its key. status is text here, while OrderHeaders.status
        // is a SMALLINT, so the same status compares differently in the two tables.
        if (oldVersion < 325) {

            db.execSQL("CREATE TABLE IF NOT EXISTS SalesDocuments (" +
                    "GUID VARCHAR(64) PRIMARY KEY, " +
                    "type SMALLINT DEFAULT 0, " +
                    "serverCode INTEGER, " +
                    "serverCodePrefix VARCHAR(64), " +
                    "code VARCHAR(64), " +
                    "uniqueCode VARCHAR(64), " +
                    "ref VARCHAR(64), " +
                    "isFromProspect SMALLINT DEFAULT 0, " +
                    "isVarious SMALLINT DEFAULT 0, " +
                    "customerGUID VARCHAR(64), " +
                    "customerInformation TEXT, " +
                    "customerCode VARCHAR(64), " +
                    "customerName VARCHAR(64), " +
                    "contactGUID VARCHAR(64), " +
                    "contactInformation TEXT, " +
                    "contactCode VARCHAR(64), " +
                    "contactName VARCHAR(64), " +
                    "shippingAddress TEXT, " +
                    "paymentAddress TEXT, " +
                    "paymentMethod VARCHAR(64), " +
                    "paymentMethodCode VARCHAR(64), " +
                    "date VARCHAR(32), " +
                    "deliveryDate VARCHAR(32), " +
                    "currency VARCHAR(6), " +
                    "currencySymbol VARCHAR(6), " +
                    "currencyValue DECIMAL(16,6) DEFAULT 0, " +
                    "comments TEXT, " +
                    "priceList VARCHAR(64), " +
                    "priceListCode VARCHAR(64), " +
                    "round INTEGER(3), " +
                    "discount DECIMAL(5,2), " +
                    "discount2 DECIMAL(5,2), " +
                    "specialDiscount DECIMAL(5,2) DEFAULT 0, " +
                    "cashDiscount DECIMAL(5,2) DEFAULT 0, " +
                    "interests DECIMAL(5,2) DEFAULT 0, " +
                    "subTotal DECIMAL(18,6) DEFAULT 0, " +
                    "total DECIMAL(18,6) DEFAULT 0, " +
                    "subTotalDueDelivery DECIMAL(18,6) DEFAULT 0, " +
                    "totalDueDelivery DECIMAL(18,6) DEFAULT 0, " +
                    "flag SMALLINT DEFAULT 0, " +
                    "status VARCHAR(50), " +
                    "taxCode VARCHAR(100), " +
                    "taxInfo VARCHAR(500), " +
                    "isTaxExcluded SMALLINT DEFAULT 0, " +
                    "hasEqualizationTax SMALLINT DEFAULT 0, " +
                    "latitude DECIMAL(16,8) DEFAULT 0, " +
                    "longitude DECIMAL(16,8) DEFAULT 0, " +
                    "opportunity VARCHAR(64), " +
                    "opportunitySum DECIMAL(18,6) DEFAULT 0, " +
                    "invoiceCode VARCHAR(64), " +
                    "documentInboxCode VARCHAR(64), " +
                    "krRep1Code VARCHAR(64), " +
                    "krRep2Code VARCHAR(64), " +
                    "krRep3Code VARCHAR(64), " +
                    "krCustomerCode VARCHAR(64), " +
                    "created VARCHAR(32), " +
                    "updated VARCHAR(32), " +
                    "dateModified VARCHAR(32))")

        }

        // The three line tables share one column layout, each keyed by GUID. The unusual leading
        // space before manufacturer has no effect on the column name.
        if (oldVersion < 326) {

            db.execSQL("CREATE TABLE IF NOT EXISTS SalesDocumentOrdersLines (" +
                    "GUID VARCHAR(64), " +
                    "uniqueCode VARCHAR(64), " +
                    "repGUID VARCHAR(64), " +
                    "repUniqueCode VARCHAR(64), " +
                    "customerGUID VARCHAR(64), " +
                    "customerCode VARCHAR(64), " +
                    "productGUID VARCHAR(64), " +
                    "productCode VARCHAR(64), " +
                    "productName VARCHAR(200), " +
                    "orderGUID VARCHAR(64), " +
                    " manufacturer VARCHAR(200), " +
                    "category VARCHAR(200), " +
                    "quantity DECIMAL(18,6) DEFAULT 0, " +
                    "quantity2 DECIMAL(18,6) DEFAULT 0, " +
                    "quantityCancelled DECIMAL(18,6) DEFAULT 0, " +
                    "quantityCancelled2 DECIMAL(18,6) DEFAULT 0, " +
                    "unit VARCHAR(16), " +
                    "unit2 VARCHAR(16), " +
                    "unitPrice DECIMAL(18,6) DEFAULT 0, " +
                    "finalUnitPrice DECIMAL(18,6) DEFAULT 0, " +
                    "dtoDesc VARCHAR(50), " +
                    "dto DECIMAL(5,2) DEFAULT 0, " +
                    "dto2 DECIMAL(5,2) DEFAULT 0, " +
                    "dto3 DECIMAL(5,2) DEFAULT 0, " +
                    "subTotal DECIMAL(18,6) DEFAULT 0, " +
                    "cost DECIMAL(18,6) DEFAULT 0, " +
                    "date VARCHAR(64), " +
                    "documentCode VARCHAR(64), " +
                    "statusDoc VARCHAR(50), " +
                    "day VARCHAR(2), " +
                    "month VARCHAR(2), " +
                    "year VARCHAR(4), " +
                    "currency VARCHAR(6), " +
                    "currencySymbol VARCHAR(6), " +
                    "priceFactor DECIMAL(16,6) DEFAULT 1, " +
                    "opportunityGUID VARCHAR(64), " +
                    "quotationCode VARCHAR(64), " +
                    "orderCode VARCHAR(64), " +
                    "deliveryNoteCode VARCHAR(64), " +
                    "invoiceCode VARCHAR(64), " +
                    "sortOrder INTEGER, " +
                    "created VARCHAR(32), " +
                    "updated VARCHAR(32), " +
                    "dateModified VARCHAR(32), " +
                    "PRIMARY KEY (GUID))")

            db.execSQL("CREATE TABLE IF NOT EXISTS SalesDocumentQuotationsLines (" +
                    "GUID VARCHAR(64), " +
                    "uniqueCode VARCHAR(64), " +
                    "repGUID VARCHAR(64), " +
                    "repUniqueCode VARCHAR(64), " +
                    "customerGUID VARCHAR(64), " +
                    "customerCode VARCHAR(64), " +
                    "productGUID VARCHAR(64), " +
                    "productCode VARCHAR(64), " +
                    "productName VARCHAR(200), " +
                    "orderGUID VARCHAR(64), " +

                    " manufacturer VARCHAR(200), " +
                    "category VARCHAR(200), " +
                    "quantity DECIMAL(18,6) DEFAULT 0, " +
                    "quantity2 DECIMAL(18,6) DEFAULT 0, " +
                    "quantityCancelled DECIMAL(18,6) DEFAULT 0, " +
                    "quantityCancelled2 DECIMAL(18,6) DEFAULT 0, " +
                    "unit VARCHAR(16), " +
                    "unit2 VARCHAR(16), " +
                    "unitPrice DECIMAL(18,6) DEFAULT 0, " +
                    "finalUnitPrice DECIMAL(18,6) DEFAULT 0, " +
                    "dtoDesc VARCHAR(50), " +
                    "dto DECIMAL(5,2) DEFAULT 0, " +
                    "dto2 DECIMAL(5,2) DEFAULT 0, " +
                    "dto3 DECIMAL(5,2) DEFAULT 0, " +
                    "subTotal DECIMAL(18,6) DEFAULT 0, " +
                    "cost DECIMAL(18,6) DEFAULT 0, " +
                    "date VARCHAR(64), " +
                    "documentCode VARCHAR(64), " +
                    "statusDoc VARCHAR(50), " +
                    "day VARCHAR(2), " +
                    "month VARCHAR(2), " +
                    "year VARCHAR(4), " +
                    "currency VARCHAR(6), " +
                    "currencySymbol VARCHAR(6), " +
                    "priceFactor DECIMAL(16,6) DEFAULT 1, " +
                    "opportunityGUID VARCHAR(64), " +
                    "quotationCode VARCHAR(64), " +
                    "orderCode VARCHAR(64), " +
                    "deliveryNoteCode VARCHAR(64), " +
                    "invoiceCode VARCHAR(64), " +
                    "sortOrder INTEGER, " +
                    "created VARCHAR(32), " +
                    "updated VARCHAR(32), " +
                    "dateModified VARCHAR(32), " +
                    "PRIMARY KEY (GUID))")

            db.execSQL("CREATE TABLE IF NOT EXISTS SalesDocumentDeliveryNotesLines (" +
                    "GUID VARCHAR(64), " +
                    "uniqueCode VARCHAR(64), " +
                    "repGUID VARCHAR(64), " +
                    "repUniqueCode VARCHAR(64), " +
                    "customerGUID VARCHAR(64), " +
                    "customerCode VARCHAR(64), " +
                    "productGUID VARCHAR(64), " +
                    "productCode VARCHAR(64), " +
                    "productName VARCHAR(200), " +
                    "orderGUID VARCHAR(64), " +

                    " manufacturer VARCHAR(200), " +
                    "category VARCHAR(200), " +
                    "quantity DECIMAL(18,6) DEFAULT 0, " +
                    "quantity2 DECIMAL(18,6) DEFAULT 0, " +
                    "quantityCancelled DECIMAL(18,6) DEFAULT 0, " +
                    "quantityCancelled2 DECIMAL(18,6) DEFAULT 0, " +
                    "unit VARCHAR(16), " +
                    "unit2 VARCHAR(16), " +
                    "unitPrice DECIMAL(18,6) DEFAULT 0, " +
                    "finalUnitPrice DECIMAL(18,6) DEFAULT 0, " +
                    "dtoDesc VARCHAR(50), " +
                    "dto DECIMAL(5,2) DEFAULT 0, " +
                    "dto2 DECIMAL(5,2) DEFAULT 0, " +
                    "dto3 DECIMAL(5,2) DEFAULT 0, " +
                    "subTotal DECIMAL(18,6) DEFAULT 0, " +
                    "cost DECIMAL(18,6) DEFAULT 0, " +
                    "date VARCHAR(64), " +
                    "documentCode VARCHAR(64), " +
                    "statusDoc VARCHAR(50), " +
                    "day VARCHAR(2), " +
                    "month VARCHAR(2), " +
                    "year VARCHAR(4), " +
                    "currency VARCHAR(6), " +
                    "currencySymbol VARCHAR(6), " +
                    "priceFactor DECIMAL(16,6) DEFAULT 1, " +
                    "opportunityGUID VARCHAR(64), " +
                    "quotationCode VARCHAR(64), " +
                    "orderCode VARCHAR(64), " +
                    "deliveryNoteCode VARCHAR(64), " +
                    "invoiceCode VARCHAR(64), " +
                    "sortOrder INTEGER, " +
                    "created VARCHAR(32), " +
                    "updated VARCHAR(32), " +
                    "dateModified VARCHAR(32), " +
                    "PRIMARY KEY (GUID))")

            // These indexes cover productCode, customerGUID and documentCode on each line table,
            // plus invoiceCode on delivery-note lines.
            db.execSQL("CREATE INDEX idx_orders_lines_product_code ON SalesDocumentOrdersLines (productCode ASC)")

            db.execSQL("CREATE INDEX idx_orders_lines_customer_guid ON SalesDocumentOrdersLines (customerGUID ASC)")

            db.execSQL("CREATE INDEX idx_orders_lines_document_code ON SalesDocumentOrdersLines (documentCode ASC)")

            db.execSQL("CREATE INDEX idx_quotation_lines_product_code ON SalesDocumentQuotationsLines (productCode ASC)")

            db.execSQL("CREATE INDEX idx_quotation_lines_customer_guid ON SalesDocumentQuotationsLines (customerGUID ASC)")

            db.execSQL("CREATE INDEX idx_quotation_lines_document_code ON SalesDocumentQuotationsLines (documentCode ASC)")

            db.execSQL("CREATE INDEX idx_delivery_notes_lines_product_code ON SalesDocumentDeliveryNotesLines (productCode ASC)")

            db.execSQL("CREATE INDEX idx_delivery_notes_lines_customer_guid ON SalesDocumentDeliveryNotesLines (customerGUID ASC)")

            db.execSQL("CREATE INDEX idx_delivery_notes_lines_document_code ON SalesDocumentDeliveryNotesLines (documentCode ASC)")

            db.execSQL("CREATE INDEX idx_delivery_notes_lines_invoice_code ON SalesDocumentDeliveryNotesLines (invoiceCode ASC)")
        }

        // CostCenter declares GUID as its key. The statements below add costCenterCode to four
        // tables and fill it from krCCost where that column exists.
        if (oldVersion < 327) {

            db.execSQL("CREATE TABLE IF NOT EXISTS CostCenter (" +
                    "GUID VARCHAR(64) PRIMARY KEY, " +
                    "code VARCHAR(64), " +
                    "name VARCHAR(64), " +
                    "closeDate VARCHAR(32), " +
                    "customerCode VARCHAR(64), " +
                    "customerGUID VARCHAR(64), " +
                    "customerInformation TEXT, " +
                    "status INTEGER, " +
                    "created VARCHAR(32), " +
                    "updated VARCHAR(32), " +
                    "dateModified VARCHAR(32))")

            db.execSQL("ALTER TABLE Customers ADD costCenterCode VARCHAR(12)")
            db.execSQL("ALTER TABLE Leads ADD costCenterCode VARCHAR(12)")
            // The copy is one-off: a customer with krCCost 'A12' gets costCenterCode 'A12', and
            // NULL stays NULL. Later writes to either column do not reach the other.
            db.execSQL("UPDATE Customers SET costCenterCode=krCCost")
            db.execSQL("UPDATE Leads SET costCenterCode=krCCost")
            db.execSQL("ALTER TABLE OrderHeaders ADD costCenterCode VARCHAR(12)")
            db.execSQL("ALTER TABLE SalesDocuments ADD costCenterCode VARCHAR(12)")
       }

        // AccountMasters declares GUID as its key. RelatedAccounts uses id INTEGER PRIMARY KEY, so
        // ids are assigned from rowid when an insert leaves them NULL.
        if (oldVersion < 328) {
            db.execSQL("CREATE TABLE IF NOT EXISTS AccountMasters " +
                    "(GUID VARCHAR(64) PRIMARY KEY, " +
                    "code VARCHAR(64), " +
                    "fiscalName VARCHAR(100), " +
                    "commercialName VARCHAR(100), " +
                    "type INTEGER, " +
                    "localFlag SMALLINT DEFAULT 0, " +
                    "created VARCHAR(32), " +
                    "updated VARCHAR(32), " +
                    "dateModified VARCHAR(32))")
            //Contendrá las asociaciones
            db.execSQL("CREATE TABLE IF NOT EXISTS RelatedAccounts " +
                    "(id INTEGER PRIMARY KEY, " +
                    "entity VARCHAR(40), " +
                    "entityGUID VARCHAR(64), " +
                    "accountGUID VARCHAR(64), " +
                    "accountCode VARCHAR(64), " +
                    "relation VARCHAR(64))")

            // The four account columns start NULL on every existing customer.
            db.execSQL("ALTER TABLE Customers ADD managementAccountGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Customers ADD managementAccountCode VARCHAR(64)")
            db.execSQL("ALTER TABLE Customers ADD billingAccountGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Customers ADD billingAccountCode VARCHAR(64)")
        }

        // These drops omit IF EXISTS and so require both tables. On a new install onCreate has
        // just created them, and dropping a table also drops its indexes.
        if (oldVersion < 329) {
            db.execSQL("DROP TABLE QuotationStatistics")
            db.execSQL("DROP TABLE LastSales")
        }

        // VReports still exists at this point on every path, since onCreate creates it. The new
        // view groups delivery-note lines: two lines of 3 and 2 units of one product, in one
        // document, month, date and rep, give quantity 5 and numLines 2.
        if (oldVersion < 330) {
            db.execSQL("DROP VIEW VReports")
            db.execSQL("CREATE VIEW IF NOT EXISTS VReports AS " +
                    "SELECT " +
                    "SUM(quantity2) AS quantity, " +
                    "SUM(subTotal) AS amount, " +
                    "COUNT(DISTINCT documentCode) AS numDocuments, " +
                    "COUNT(*) AS numLines, " +
                    "year, " +
                    "month, " +
                    "productCode, " +
                    "productName, " +
                    "customerGUID, " +
                    "repUniqueCode, " +
                    "date " +
                    "FROM SalesDocumentDeliveryNotesLines " +
                    "GROUP BY " +
                    "year, " +
                    "month, " +
                    "productCode, " +
                    "customerGUID, " +
                    "repUniqueCode, " +
                    "date, " +
                    "documentCode"
            )
        }

        // This rebuild adds activityCode and categoryCode, the latter read from
        // Customers.customerCategory.
        if (oldVersion < 331) {

            db.execSQL("DROP VIEW IF EXISTS VSearchAccounts")

            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchAccounts AS SELECT c.customerGUID AS GUID, c.code AS code, c.fiscalName AS fiscalName, c.commercialName AS tradeName, c.vat AS vat, c.address || ' ' || c.address2 AS address, c.city AS city, c.zip AS zip, c.stateCode AS stateCode, c.state AS state, c.countryCode AS countryCode, c.country AS country, c.tel1 AS tel1, c.tel2 AS tel2, c.email AS email, c.email2 AS email2, c.fax AS fax, c.entityType AS entityType, c.activityCode AS activityCode, c.customerCategory AS categoryCode, c.priceListCode AS priceListCode, c.kr_tariffid AS krTariffid, (f.entityGUID IS NOT NULL) As favourite, c.various AS various, c.status AS status, c.localFlag AS localFlag, c.isLocalOTC AS isLocalOTC, c.dateLastOpened AS dateLastOpened, c.distributorCode AS distributorCode, c.isDistributor AS isDistributor, c.created AS created, c.createdByGUID AS createdByGUID, c.updated AS updated, c.updatedByGUID AS updatedByGUID FROM Customers c LEFT OUTER JOIN Favourites f ON (c.customerGUID = f.entityGUID) ORDER BY c.various DESC, c.fiscalName ASC")

        }

        // In this definition, Customers is joined on o.customerGUID and the Auxs filters are
        // qualified with aux. fullSearch also includes the opportunity code.
        if (oldVersion < 332) {

            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunities")

            db.execSQL(
                    "CREATE VIEW IF NOT EXISTS VSearchOpportunities AS SELECT (ifnull(o.subject,'') || ' ' || " +
                            "ifnull(ld.firstName,'') || ' ' || ifnull(ld.lastName,'') || ' ' || " +
                            "ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || " +
                            "ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'') || ' ' || " +
                            "ifnull(o.code,'')) AS fullSearch," +
                            "ifnull(ac.fiscalName,o.customerName) AS fiscalName," +
                            "ac.commercialName AS tradeName,ifnull(cn.firstName || cn.lastName,o.contactName) AS contactFullName," +
                            "ld.firstName || ld.lastName AS leadFullName," +
                            "o.opportunityGUID AS opportunityGUID," +
                            "o.code AS code,o.status AS status,o.subject AS subject,o.likelihood AS likelihood," +
                            "o.estimatedCloseValue AS estimatedCloseValue,o.estimatedCloseDate AS estimatedCloseDate," +
                            "o.created AS created,o.updated AS updated,o.closed AS closed," +
                            "ifnull(ac.customerGUID,o.customerGUID) AS accountGUID," +
                            "ifnull(cn.contactGUID,o.contactGUID) AS contactGUID, " +
                            "ifnull(cn.contactGUID,o.deciderGUID) AS deciderGUID," +
                            "ifnull(ld.leadGUID,o.leadGUID) AS leadGUID," +
                            "o.localFlag AS localFlag, " +
                            "opr.userGUID AS ownerGUID, " +
                            "ifnull(opr.firstName,'') || ' ' || ifnull(opr.lastName,'') AS ownerName, " +
                            "opr.userUriImage AS ownerImage, " +
                            "aux.sortorder as sortorder, " +
                            "addr.city AS city " +
                            "FROM Opportunities o " +
                            "LEFT JOIN Customers ac ON o.customerGUID=ac.customerGUID " +
                            "LEFT JOIN Contacts cn ON o.contactGUID=cn.contactGUID AND o.deciderGUID=cn.contactGUID " +
                            "LEFT JOIN Leads ld ON o.leadGUID=ld.leadGUID " +
                            "LEFT JOIN VOpportunitiesFullReps opr ON o.opportunityGUID = opr.opportunityGUID AND opr.relation = 'owner' " +
                            "LEFT JOIN Auxs aux on o.status = aux.code AND aux.area = 'opportunity' AND aux.section = 'status' " +
                            "LEFT JOIN Addresses addr on o.opportunityGUID = addr.relatedGUID AND addr.relatedEntity = 'opportunity' AND addr.localFlag > 0"
            )
        }

        // opportunityCode starts NULL for existing headers.
        if (oldVersion < 333) {

            db.execSQL("ALTER TABLE OrderHeaders ADD opportunityCode VARCHAR(64)")

        }

        // originEntity and originEntityCode start NULL for existing headers.
        if (oldVersion < 334) {

            db.execSQL("ALTER TABLE OrderHeaders ADD originEntity VARCHAR(40)")
            db.execSQL("ALTER TABLE OrderHeaders ADD originEntityCode VARCHAR(64)")

        }

        // Headers whose repGUID differs from the logged-in companyUserGUID are removed. If no
        // company is logged in, the template writes the text "null", so almost every header
        // differs. A header with a NULL repGUID stays, because NULL <> x is not true. Children go
        // first because the subqueries join their headers; children with a NULL orderHeaderGUID
        // are not matched.
        if (oldVersion < 335) {

            // Borramos los pedidos que no son del usuario actual, con sus líneas, totales e impuestos

            db.execSQL("DELETE FROM OrderLines WHERE orderHeaderGUID IN " +
                    "(SELECT DISTINCT oh.orderHeaderGUID FROM OrderLines ol " +
                    "INNER JOIN OrderHeaders oh ON ol.orderHeaderGUID = oh.orderHeaderGUID " +
                    "WHERE oh.repGUID <> ?);",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
            db.execSQL("DELETE FROM OrderTotals WHERE orderHeaderGUID IN " +
                    "(SELECT DISTINCT oh.orderHeaderGUID FROM OrderTotals ol " +
                    "INNER JOIN OrderHeaders oh ON ol.orderHeaderGUID = oh.orderHeaderGUID " +
                    "WHERE oh.repGUID <> ?);",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
            db.execSQL("DELETE FROM OrderTaxes WHERE orderHeaderGUID IN " +
                    "(SELECT DISTINCT oh.orderHeaderGUID FROM OrderTaxes ol " +
                    "INNER JOIN OrderHeaders oh ON ol.orderHeaderGUID = oh.orderHeaderGUID " +
                    "WHERE oh.repGUID <> ?);",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
            // The headers are deleted last so the three child statements above can still join
            // them.
            db.execSQL("DELETE FROM OrderHeaders WHERE repGUID <> ?;",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
        }

        // Works like step 335 for bulletins: hours and materials are removed first through a join
        // on bulletinGUID, then the bulletins, using the same bound value.
        if (oldVersion < 336) {

            // Borramos los partes que no son del usuario actual, con sus horas y materiales

            db.execSQL("DELETE FROM BulletinHours WHERE bulletinGUID IN " +
                    "(SELECT DISTINCT oh.bulletinGUID FROM BulletinHours ol " +
                    "INNER JOIN Bulletins oh ON ol.bulletinGUID = oh.bulletinGUID " +
                    "WHERE oh.repGUID <> ?);",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
            db.execSQL("DELETE FROM BulletinMaterials WHERE bulletinGUID IN " +
                    "(SELECT DISTINCT oh.bulletinGUID FROM BulletinMaterials ol " +
                    "INNER JOIN Bulletins oh ON ol.bulletinGUID = oh.bulletinGUID " +
                    "WHERE oh.repGUID <> ?);",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
            // Bulletins with a NULL repGUID stay, like headers in step 335.
            db.execSQL("DELETE FROM Bulletins WHERE repGUID <> ?;",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
        }

        // VSearchProducts gains manufacturerGUID and canBeSold. The view keeps ORDER BY p.name, so
        // reading it without an ORDER BY still returns rows sorted by name.
        if (oldVersion < 337) {

            db.execSQL("DROP VIEW IF EXISTS VSearchProducts")
            db.execSQL(
                    "CREATE VIEW IF NOT EXISTS VSearchProducts AS SELECT " +
                            "p.productGUID AS GUID," +
                            "p.code AS code," +
                            "p.name AS name," +
                            "p.description AS description," +
                            "p.manufacturerGUID AS manufacturerGUID," +
                            "p.canBeSold AS canBeSold " +
                            "FROM Products p " +
                            "ORDER BY p.name")
        }

        // This rebuild adds kr_productFamily to the product search view.
        if (oldVersion < 338) {

            db.execSQL("DROP VIEW IF EXISTS VSearchProducts")
            db.execSQL(
                    "CREATE VIEW IF NOT EXISTS VSearchProducts AS SELECT " +
                            "p.productGUID AS GUID," +
                            "p.code AS code," +
                            "p.name AS name," +
                            "p.description AS description," +
                            "p.manufacturerGUID AS manufacturerGUID," +
                            "p.canBeSold AS canBeSold, " +
                            "p.kr_productFamily AS kr_productFamily " +
                            "FROM Products p " +
                            "ORDER BY p.name")
        }

        // For example, a Media row added after step 324 with no level now reads 50; rows that
        // already had a level keep it.
        if (oldVersion < 339) {

            db.execSQL("UPDATE Media SET level=50 WHERE level IS NULL")

        }

        // This rebuild adds estimatedQuantityValue to the opportunity search view.
        if (oldVersion < 340) {

            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunities")

            db.execSQL(
                    "CREATE VIEW IF NOT EXISTS VSearchOpportunities AS SELECT (ifnull(o.subject,'') || ' ' || " +
                            "ifnull(ld.firstName,'') || ' ' || ifnull(ld.lastName,'') || ' ' || " +
                            "ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || " +
                            "ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'') || ' ' || " +
                            "ifnull(o.code,'')) AS fullSearch," +
                            "ifnull(ac.fiscalName,o.customerName) AS fiscalName," +
                            "ac.commercialName AS tradeName,ifnull(cn.firstName || cn.lastName,o.contactName) AS contactFullName," +
                            "ld.firstName || ld.lastName AS leadFullName," +
                            "o.opportunityGUID AS opportunityGUID," +
                            "o.code AS code,o.status AS status,o.subject AS subject,o.likelihood AS likelihood," +
                            "o.estimatedCloseValue AS estimatedCloseValue,o.estimatedCloseDate AS estimatedCloseDate, " +
                            "o.estimatedQuantityValue as estimatedQuantityValue, " +
                            "o.created AS created,o.updated AS updated,o.closed AS closed," +
                            "ifnull(ac.customerGUID,o.customerGUID) AS accountGUID," +
                            "ifnull(cn.contactGUID,o.contactGUID) AS contactGUID, " +
                            "ifnull(cn.contactGUID,o.deciderGUID) AS deciderGUID," +
                            "ifnull(ld.leadGUID,o.leadGUID) AS leadGUID," +
                            "o.localFlag AS localFlag, " +
                            "opr.userGUID AS ownerGUID, " +
                            "ifnull(opr.firstName,'') || ' ' || ifnull(opr.lastName,'') AS ownerName, " +
                            "opr.userUriImage AS ownerImage, " +
                            "aux.sortorder as sortorder, " +
                            "addr.city AS city " +
                            "FROM Opportunities o " +
                            "LEFT JOIN Customers ac ON o.customerGUID=ac.customerGUID " +
                            "LEFT JOIN Contacts cn ON o.contactGUID=cn.contactGUID AND o.deciderGUID=cn.contactGUID " +
                            "LEFT JOIN Leads ld ON o.leadGUID=ld.leadGUID " +
                            "LEFT JOIN VOpportunitiesFullReps opr ON o.opportunityGUID = opr.opportunityGUID AND opr.relation = 'owner' " +
                            "LEFT JOIN Auxs aux on o.status = aux.code AND aux.area = 'opportunity' AND aux.section = 'status' " +
                            "LEFT JOIN Addresses addr on o.opportunityGUID = addr.relatedGUID AND addr.relatedEntity = 'opportunity' AND addr.localFlag > 0"
            )
        }

        // alias starts NULL for existing contacts and is read by VSearchContactsAround from step
        // 353 on.
        if (oldVersion < 341) {

            db.execSQL("ALTER TABLE Contacts ADD alias VARCHAR(64)")

        }

        // This rebuild adds finalCloseDate and finalCloseValue.
        if (oldVersion < 342) {

            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunities")

            db.execSQL(
                    "CREATE VIEW IF NOT EXISTS VSearchOpportunities AS SELECT (ifnull(o.subject,'') || ' ' || " +
                            "ifnull(ld.firstName,'') || ' ' || ifnull(ld.lastName,'') || ' ' || " +
                            "ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || " +
                            "ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'') || ' ' || " +
                            "ifnull(o.code,'')) AS fullSearch," +
                            "ifnull(ac.fiscalName,o.customerName) AS fiscalName," +
                            "ac.commercialName AS tradeName,ifnull(cn.firstName || cn.lastName,o.contactName) AS contactFullName," +
                            "ld.firstName || ld.lastName AS leadFullName," +
                            "o.opportunityGUID AS opportunityGUID," +
                            "o.code AS code,o.status AS status,o.subject AS subject,o.likelihood AS likelihood," +
                            "o.estimatedCloseValue AS estimatedCloseValue,o.estimatedCloseDate AS estimatedCloseDate, " +
                            "o.estimatedQuantityValue as estimatedQuantityValue, " +
                            "o.finalCloseDate AS finalCloseDate,o.finalCloseValue AS finalCloseValue, " +
                            "o.created AS created,o.updated AS updated,o.closed AS closed," +
                            "ifnull(ac.customerGUID,o.customerGUID) AS accountGUID," +
                            "ifnull(cn.contactGUID,o.contactGUID) AS contactGUID, " +
                            "ifnull(cn.contactGUID,o.deciderGUID) AS deciderGUID," +
                            "ifnull(ld.leadGUID,o.leadGUID) AS leadGUID," +
                            "o.localFlag AS localFlag, " +
                            "opr.userGUID AS ownerGUID, " +
                            "ifnull(opr.firstName,'') || ' ' || ifnull(opr.lastName,'') AS ownerName, " +
                            "opr.userUriImage AS ownerImage, " +
                            "aux.sortorder as sortorder, " +
                            "addr.city AS city " +
                            "FROM Opportunities o " +
                            "LEFT JOIN Customers ac ON o.customerGUID=ac.customerGUID " +
                            "LEFT JOIN Contacts cn ON o.contactGUID=cn.contactGUID AND o.deciderGUID=cn.contactGUID " +
                            "LEFT JOIN Leads ld ON o.leadGUID=ld.leadGUID " +
                            "LEFT JOIN VOpportunitiesFullReps opr ON o.opportunityGUID = opr.opportunityGUID AND opr.relation = 'owner' " +
                            "LEFT JOIN Auxs aux on o.status = aux.code AND aux.area = 'opportunity' AND aux.section = 'status' " +
                            "LEFT JOIN Addresses addr on o.opportunityGUID = addr.relatedGUID AND addr.relatedEntity = 'opportunity' AND addr.localFlag > 0"
            )

            // resolutionDate must exist before the VSearchCases rebuild below, which selects it.
            db.execSQL("ALTER TABLE Cases ADD resolutionDate VARCHAR(32)")

            db.execSQL("DROP VIEW IF EXISTS VSearchCases")

            db.execSQL(
                    "CREATE VIEW IF NOT EXISTS VSearchCases AS SELECT (ifnull(c.subject,'') || ' ' ||  ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'')) AS fullSearch," +
                            "ifnull(ac.fiscalName,c.customerName) AS fiscalName," +
                            "ac.commercialName AS tradeName, " +
                            "ifnull(cn.firstName || ' ' || cn.lastName,c.contactName) AS contactFullName, " +
                            "ifnull(cn.firstName || ' ' || cn.lastName,c.reporterName) AS reporterFullName," +
                            "c.GUID AS caseGUID," +
                            "c.code AS code," +
                            "c.status AS status ," +
                            "c.type AS type," +
                            "c.topic AS topic," +
                            "c.projectCode AS projectCode," +
                            "c.priority AS priority," +
                            "c.readByUser AS readByUser," +
                            "c.flag AS flag," +
                            "c.closed AS closed," +
                            "c.subject AS subject," +
                            "c.created AS created," +
                            "c.updated AS updated, " +
                            "c.resolutionDate AS resolutionDate, " +
                            "ifnull(ac.customerGUID,c.customerGUID) AS accountGUID," +
                            "ifnull(cn.contactGUID,c.contactGUID) AS contactGUID," +
                            "ifnull(cn.contactGUID,c.reporterGUID) AS reporterGUID," +
                            "c.localFlag AS localFlag," +
                            "car.userGUID AS ownerGUID," +
                            "ifnull(car.firstName,'') || ' ' || ifnull(car.lastName,'') AS ownerName," +
                            "car.userUriImage AS ownerImage," +
                            "aux.sortorder as sortorder," +
                            "addr.city AS city " +
                            "FROM Cases c " +
                            "LEFT JOIN Customers ac ON c.customerGUID=ac.customerGUID " +
                            "LEFT JOIN Contacts cn ON c.contactGUID=cn.contactGUID AND c.reporterGUID=cn.contactGUID " +
                            "LEFT JOIN VCaseFullReps car ON c.GUID = car.caseGUID AND car.relation = 'owner' " +
                            "LEFT JOIN Auxs aux on c.status = aux.code AND area = 'case' AND section = 'status' " +
                            "AND c.type = aux.code AND area = 'case' AND section = 'type' " +
                            "LEFT JOIN Addresses addr on c.GUID = addr.relatedGUID AND addr.relatedEntity = 'case' AND addr.localFlag > 0"
            )

        }

        // An order with dto 5 or cashDiscount 2 gets its 'subtotalWithLineDiscHeaderDisc' total,
        // and one with both at 0 gets 'subtotalWithLineDisc'. A header with no matching totals
        // row, or with a negative or NULL discount, matches neither branch and is left out.
        if (oldVersion < 343) {

            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")
            db.execSQL(
                    "CREATE VIEW IF NOT EXISTS VSearchOrders AS " +
                            "SELECT " +
                            "o.id AS id," +
                            "o.customerGUID AS customerGUID," +
                            "o.customerCode AS customerCode," +
                            "o.customerName AS customerName," +
                            "o.comments AS comments, " +
                            "o.orderHeaderGUID AS orderHeaderGUID, " +
                            "o.customerInformation AS customerInformation, " +
                            "o.repGUID AS repGUID, " +
                            "o.repInfo AS repInfo, " +
                            "o.serverCode AS serverCode, " +
                            "o.serverCodePrefix AS serverCodePrefix, " +
                            "o.status AS status, " +
                            "o.flag AS flag, " +
                            "o.currency AS currency, " +
                            "o.currencySymbol AS currencySymbol, " +
                            "o.currencyValue AS currencyValue, " +
                            "o.type AS type, " +
                            "o.dto AS dto, " +
                            "o.cashDiscount AS cashDiscount, " +
                            "o.isFromBulletin AS isFromBulletin, " +
                            "o.opportunityGUID AS opportunityGUID, " +
                            "o.created AS created," +
                            "o.updated AS updated, " +
                            "o.dateModified AS dateModified, " +
                            "ot.value AS totalToPrint " +
                            "FROM OrderHeaders o " +
                            "INNER JOIN OrderTotals ot ON o.id = ot.orderInternalID " +
                            "WHERE ((o.dto > 0 OR o.cashDiscount > 0) AND ot.code = 'subtotalWithLineDiscHeaderDisc') OR (o.dto = 0 AND o.cashDiscount = 0 AND ot.code = 'subtotalWithLineDisc') " +
                            "ORDER BY o.updated DESC")
        }

        // The ALTER's default already makes existing rows read 1; the UPDATE then stores 1 in
        // every header and bulletin.
        if (oldVersion < 344) {

            db.execSQL("ALTER TABLE OrderHeaders ADD isShippingAddressDifferent SMALLINT DEFAULT 1")
            db.execSQL("UPDATE OrderHeaders SET isShippingAddressDifferent=1")
            db.execSQL("ALTER TABLE Bulletins ADD isShippingAddressDifferent SMALLINT DEFAULT 1")
            db.execSQL("UPDATE Bulletins SET isShippingAddressDifferent=1")

        }

        // These columns are added to Projects from step 288 and to Auxs. The Auxs parent and path
        // columns start NULL.
        if (oldVersion < 345) {

            db.execSQL("ALTER TABLE Projects ADD isTopicRequired SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Projects ADD topicViewMethod SMALLINT DEFAULT 0")

            // parentCode, parentName, rootParentName, path and pathNames start NULL on every
            // existing Auxs row.
            db.execSQL("ALTER TABLE Auxs ADD parentCode VARCHAR(64)")
            db.execSQL("ALTER TABLE Auxs ADD parentName VARCHAR(64)")
            db.execSQL("ALTER TABLE Auxs ADD rootParentName VARCHAR(64)")
            db.execSQL("ALTER TABLE Auxs ADD path TEXT")
            db.execSQL("ALTER TABLE Auxs ADD pathNames TEXT")

        }

        // The krTasa columns are added to Products, OrderLines, the three sales-document line
        // tables, and the tasa-application flags on Customers, OrderHeaders and SalesDocuments.
        // Each ALTER runs once, so an added column name must not exist beforehand.
        if (oldVersion < 346) {
            val query = "ALTER TABLE Products ADD krTasa1 DECIMAL(16,8)"
            db.execSQL(query)
            val query1 = "ALTER TABLE Products ADD krTasa2 DECIMAL(16,8)"
            db.execSQL(query1)
            val query2 = "ALTER TABLE Products ADD krTasa1Name VARCHAR(64)"
            db.execSQL(query2)
            val query3 = "ALTER TABLE Products ADD krTasa2Name VARCHAR(64)"
            db.execSQL(query3)


            // OrderLines receives only krTasa1 and krTasa2, with no total columns.
            val query6 = "ALTER TABLE OrderLines ADD krTasa1 DECIMAL(16,8)"
            db.execSQL(query6)
            val query7 = "ALTER TABLE OrderLines ADD krTasa2 DECIMAL(16,8)"
            db.execSQL(query7)

            // The three line tables come from step 326, which always runs earlier on every path.
            val query8 = "ALTER TABLE SalesDocumentOrdersLines ADD krTasa1 DECIMAL(16,8)"
            db.execSQL(query8)
            val query9 = "ALTER TABLE SalesDocumentOrdersLines ADD krTasa2 DECIMAL(16,8)"
            db.execSQL(query9)
            val query10 = "ALTER TABLE SalesDocumentOrdersLines ADD krTasa1Total DECIMAL(16,8)" //Valores totales(*cantidad)
            db.execSQL(query10)
            val query11 = "ALTER TABLE SalesDocumentOrdersLines ADD krTasa2Total DECIMAL(16,8)" //Valores totales(*cantidad)
            db.execSQL(query11)
            val query12 = "ALTER TABLE SalesDocumentQuotationsLines ADD krTasa1 DECIMAL(16,8)"
            db.execSQL(query12)
            val query13 = "ALTER TABLE SalesDocumentQuotationsLines ADD krTasa2 DECIMAL(16,8)"
            db.execSQL(query13)
            val query14 = "ALTER TABLE SalesDocumentQuotationsLines ADD krTasa1Total DECIMAL(16,8)" //Valores totales(*cantidad)
            db.execSQL(query14)
            val query15 = "ALTER TABLE SalesDocumentQuotationsLines ADD krTasa2Total DECIMAL(16,8)" //Valores totales(*cantidad)
            db.execSQL(query15)

            val query16 = "ALTER TABLE SalesDocumentDeliveryNotesLines ADD krTasa1 DECIMAL(16,8)"
            db.execSQL(query16)
            val query17 = "ALTER TABLE SalesDocumentDeliveryNotesLines ADD krTasa2 DECIMAL(16,8)"
            db.execSQL(query17)
            val query18 = "ALTER TABLE SalesDocumentDeliveryNotesLines ADD krTasa1Total VARCHAR(64)" //Valores totales(*cantidad)
            db.execSQL(query18)
            val query19 = "ALTER TABLE SalesDocumentDeliveryNotesLines ADD krTasa2Total VARCHAR(64)" //Valores totales(*cantidad)
            db.execSQL(query19)


            // aplicarKrTasa1 and aplicarKrTasa2 are stored as text columns and start NULL
            // everywhere.
            val query20 = "ALTER TABLE Customers ADD aplicarKrTasa1 VARCHAR(64)"
            db.execSQL(query20)
            val query21 = "ALTER TABLE Customers ADD aplicarKrTasa2 VARCHAR(64)"
            db.execSQL(query21)

            val query22 = "ALTER TABLE OrderHeaders ADD aplicarKrTasa1 VARCHAR(64)"
            db.execSQL(query22)
            val query23 = "ALTER TABLE OrderHeaders ADD aplicarKrTasa2 VARCHAR(64)"
            db.execSQL(query23)

            val query24 = "ALTER TABLE SalesDocuments ADD aplicarKrTasa1 VARCHAR(64)"
            db.execSQL(query24)
            val query25 = "ALTER TABLE SalesDocuments ADD aplicarKrTasa2 VARCHAR(64)"
            db.execSQL(query25)
        }

        // languageUsedAtCatalog is added to OrderHeaders, and two tables and a view for product
        // translations are created.
        if (oldVersion < 347) {

            db.execSQL("ALTER TABLE OrderHeaders ADD languageUsedAtCatalog VARCHAR(4)")

            // ProductsTranslations is created without a primary key, so the same product and
            // language can be inserted more than once.
            db.execSQL("CREATE TABLE IF NOT EXISTS ProductsTranslations (" +
                    "productGUID VARCHAR(64), " +
                    "language VARCHAR(4), " +
                    "nameTranslation VARCHAR(200), " +
                    "descriptionTranslation TEXT, " +
                    "administrativeTranslation TEXT, " +
                    "dateModified VARCHAR(32))")

            // Languages declares GUID as its key. usedInCatalog defaults to 0, so a language shows
            // in the translation views only after it is set to 1.
            db.execSQL("CREATE TABLE IF NOT EXISTS Languages (" +
                    "GUID VARCHAR(64) PRIMARY KEY, " +
                    "languageID INTEGER, " +
                    "name VARCHAR(64), " +
                    "code VARCHAR(4), " +
                    "locale VARCHAR(64), " +
                    "sortOrder INTEGER, " +
                    "timesUsed INTEGER, " +
                    "usedInCatalog SMALLINT DEFAULT 0, " +
                    "createdAt VARCHAR(32), " +
                    "updatedAt VARCHAR(32), " +
                    "dateModified VARCHAR(32))")

            db.execSQL("DROP VIEW IF EXISTS VSearchProductsTranslations")

            // The view pairs every product with every catalog language: 100 products and 3
            // languages give 300 rows. An empty or NULL translation falls back to p.name or
            // p.description.
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchProductsTranslations AS " +
                    "SELECT p.productGUID AS productGUID, " +
                    " l.code AS language, " +
                    "CASE WHEN pt.nameTranslation == '' OR pt.nameTranslation IS NULL " +
                    "THEN p.name ELSE pt.nameTranslation END AS nameTranslation," +
                    "CASE WHEN pt.descriptionTranslation == '' OR pt.descriptionTranslation IS NULL " +
                    "THEN p.description ELSE pt.descriptionTranslation END AS descriptionTranslation, " +
                    "pt.administrativeTranslation AS administrativeTranslation " +
                    "FROM Products p " +
                    "INNER JOIN Languages l  ON l.usedInCatalog=1 " +
                    "LEFT JOIN ProductsTranslations pt ON pt.productGUID = p.productGUID " +
                    " AND pt.language = l.code")
        }

        // This rebuild adds zoneCode to VSearchAccounts. Below, ContactsRel gets a status column
        // and VSearchTasks is created.
        if (oldVersion < 348) {

            db.execSQL("DROP VIEW IF EXISTS VSearchAccounts")

            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchAccounts AS SELECT c.customerGUID AS GUID, c.code AS code, c.fiscalName AS fiscalName, c.commercialName AS tradeName, c.vat AS vat, c.address || ' ' || c.address2 AS address, c.city AS city, c.zip AS zip, c.stateCode AS stateCode, c.state AS state, c.countryCode AS countryCode, c.country AS country, c.tel1 AS tel1, c.tel2 AS tel2, c.email AS email, c.email2 AS email2, c.fax AS fax, c.entityType AS entityType, c.activityCode AS activityCode, c.customerCategory AS categoryCode, c.zone AS zoneCode, c.priceListCode AS priceListCode, c.kr_tariffid AS krTariffid, (f.entityGUID IS NOT NULL) As favourite, c.various AS various, c.status AS status, c.localFlag AS localFlag, c.isLocalOTC AS isLocalOTC, c.dateLastOpened AS dateLastOpened, c.distributorCode AS distributorCode, c.isDistributor AS isDistributor, c.created AS created, c.createdByGUID AS createdByGUID, c.updated AS updated, c.updatedByGUID AS updatedByGUID FROM Customers c LEFT OUTER JOIN Favourites f ON (c.customerGUID = f.entityGUID) ORDER BY c.various DESC, c.fiscalName ASC")

            // status defaults to 1, so existing relations read as 1.
            db.execSQL("ALTER TABLE ContactsRel ADD status SMALLINT DEFAULT 1")

            db.execSQL("DROP VIEW IF EXISTS VSearchTasks")

            // The LEFT JOIN keeps tasks with no work log, and GROUP BY taskGUID folds the logs
            // into one row. With estimatedTime 120 and logs of 30 and 45, timeSpent is 75 and
            // timeBalance 45; a NULL estimate counts as 0, giving -75. With no logs, SUM is NULL,
            // so both columns are NULL.
            db.execSQL(
                    "CREATE VIEW IF NOT EXISTS VSearchTasks AS SELECT " +
                            "t.taskGUID AS taskGUID, t.parentGUID AS parentGUID, " +
                            "t.assigneeGUID AS assigneeGUID, t.assigneeName AS assigneeName, " +
                            "t.assignedAt AS assignedAt, t.code AS code, t.title AS title, " +
                            "t.description AS description, t.priority AS priority, " +
                            "t.type AS type, t.status AS status, t.location AS location, " +
                            "t.locationLat AS locationLat, t.locationLon AS locationLon, " +
                            "t.startAt AS startAt, t.endAt AS endAt, " +
                            "t.allDay AS allDay, t.private AS private, t.pinned AS pinned, " +
                            "t.checkInLat AS checkInLat, t.checkInLon AS checkInLon, " +
                            "t.checkInTime AS checkInTime, t.closeDate AS closeDate, " +
                            "t.closeDescription AS closeDescription, t.closeDescription AS closeDescription, " +
                            "t.resultGUID AS  resultGUID, t.resultEntity AS resultEntity, " +
                            "t.krSync AS krSync, t.krAviso AS krAviso, t.krTarea AS krTarea, " +
                            "t.createdByGUID AS createdByGUID, t.createdByName AS createdByName, " +
                            "t.created AS created, t.updatedByGUID AS updatedByGUID, " +
                            "t.updatedByName AS updatedByName, t.updated AS updated, " +
                            "t.localFlag AS localFlag, t.dateModified AS dateModified, " +
                            "t.search AS search, t.flag AS flag, t.relatedEntity AS relatedEntity, " +
                            "t.relatedEntityGUID AS relatedEntityGUID, t.relatedEntityName AS relatedEntityName, " +
                            "t.estimatedTime AS estimatedTime, t.billable AS billable, " +
                            "t.assignedByName AS assignedByName, t.assignedByGUID AS assignedByGUID, " +
                            // Saco el total del tiempo empleado (w.timeSpent y a partir de ahi el tiempo pendiente)
                            " SUM(w.timeSpent) AS timeSpent, ((CASE WHEN t.estimatedTime IS NULL THEN 0 ELSE t.estimatedTime END)  - SUM(w.timeSpent)) AS timeBalance " +
                            // Tabla principal de la consulta
                            "FROM Tasks t " +
                            // Para poder consultar los tiempos
                            "LEFT JOIN TaskWorkLogs w ON w.taskGUID = t.taskGUID " +
                            // Agrupo para poder sacar el totalizado
                            "GROUP BY t.taskGUID"
            )

        }

        // This definition adds billable and matches Auxs only on status.
        if (oldVersion < 349) {

            db.execSQL("DROP VIEW IF EXISTS VSearchCases")
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchCases AS SELECT (ifnull(c.subject,'') || ' ' ||  ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'')) AS fullSearch," +
                    "ifnull(ac.fiscalName,c.customerName) AS fiscalName," +
                    "ac.commercialName AS tradeName, " +
                    "ifnull(cn.firstName || ' ' || cn.lastName,c.contactName) AS contactFullName, " +
                    "ifnull(cn.firstName || ' ' || cn.lastName,c.reporterName) AS reporterFullName," +
                    "c.GUID AS caseGUID," +
                    "c.code AS code," +
                    "c.status AS status, " +
                    "c.billable AS billable ," +
                    "c.type AS type," +
                    "c.topic AS topic," +
                    "c.projectCode AS projectCode," +
                    "c.priority AS priority," +
                    "c.readByUser AS readByUser," +
                    "c.flag AS flag," +
                    "c.closed AS closed," +
                    "c.subject AS subject," +
                    "c.created AS created," +
                    "c.updated AS updated, " +
                    "c.resolutionDate AS resolutionDate, " +
                    "ifnull(ac.customerGUID,c.customerGUID) AS accountGUID," +
                    "ifnull(cn.contactGUID,c.contactGUID) AS contactGUID," +
                    "ifnull(cn.contactGUID,c.reporterGUID) AS reporterGUID," +
                    "c.localFlag AS localFlag," +
                    "car.userGUID AS ownerGUID," +
                    "ifnull(car.firstName,'') || ' ' || ifnull(car.lastName,'') AS ownerName," +
                    "car.userUriImage AS ownerImage," +
                    "aux.sortorder as sortorder," +
                    "addr.city AS city " +
                    "FROM Cases c " +
                    "LEFT JOIN Customers ac ON c.customerGUID=ac.customerGUID " +
                    "LEFT JOIN Contacts cn ON c.contactGUID=cn.contactGUID AND c.reporterGUID=cn.contactGUID " +
                    "LEFT JOIN VCaseFullReps car ON c.GUID = car.caseGUID AND car.relation = 'owner' " +
                    "LEFT JOIN Auxs aux on c.status = aux.code AND area = 'case' AND section = 'status' " +
                    "LEFT JOIN Addresses addr on c.GUID = addr.relatedGUID AND addr.relatedEntity = 'case' AND addr.localFlag > 0"
            )

        }

        // VSearchLeads exposes every Leads column and adds the city of the lead's first matching
        // local address through a LEFT JOIN. fullSearch joins subject, names, customer, code and
        // city with spaces.
        if (oldVersion < 350) {

            db.execSQL("DROP VIEW IF EXISTS VSearchLeads")
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchLeads AS SELECT (ifnull(l.subject,'') || ' ' || ifnull(l.firstName,'') || ' ' || ifnull(l.lastName,'') || ' ' || ifnull(l.customerName,'') || ' ' || ifnull(l.code,'') || ' ' || ifnull(addr.city,'')) AS fullSearch," +
                    " l.leadGUID AS leadGUID, l.code AS code, l.title AS title, l.firstName AS firstName," +
                    " l.lastName AS lastName, l.position AS position, l.department AS department, " +
                    "l.customerName AS customerName, " +
                    "l.customerGUID AS customerGUID, " +
                    "l.description AS description, " +
                    "l.source AS source, " +
                    "l.subject AS subject, " +
                    "l.language AS language, " +
                    "l.attendedBy AS attendedBy, " +
                    "l.attendedByGUID AS attendedByGUID, " +
                    "l.createdByGUID AS createdByGUID," +
                    " l.updatedByGUID AS updatedByGUID, l.status AS status," +
                    " l.isConverted AS isConverted, l.cancelledCode AS cancelledCode," +
                    " l.cancelledReason AS cancelledReason, l.closeDate AS closeDate, l.zone AS zone," +
                    " l.activityCode AS activityCode, l.categoryCode AS categoryCode, " +
                    "l.costCenterCode AS costCenterCode, l.allowMarketing AS allowMarketing," +
                    " l.telephone AS telephone, l.mobile AS mobile, l.fax AS fax, " +
                    "l.email AS email, l.localFlag AS localFlag, l.created AS created, " +
                    "l.updated AS updated, l.dateModified AS dateModified " +
                    "from Leads l " +
                    "LEFT JOIN Addresses addr on l.leadGUID = addr.relatedGUID AND addr.relatedEntity = 'lead' AND addr.localFlag > 0")

        }

        // This step adds reminder, attendee, category and online-meeting columns to Tasks, creates
        // TasksReps and AppointmentCategories, and rebuilds VSearchTasks to expose the new
        // columns.
        if (oldVersion < 351) {

            db.execSQL("ALTER TABLE Tasks ADD isReminderOn SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Tasks ADD reminderMinutosBeforeStart INTEGER")
            db.execSQL("ALTER TABLE Tasks ADD dateReminder VARCHAR(32)")
            db.execSQL("ALTER TABLE Tasks ADD categoryCodes TEXT")
            db.execSQL("ALTER TABLE Tasks ADD attendes TEXT")
            db.execSQL("ALTER TABLE Tasks ADD isOnlineMeeting SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Tasks ADD showAs VARCHAR(32)")
            db.execSQL("ALTER TABLE Tasks ADD auxTypeCode VARCHAR(64)")
            db.execSQL("ALTER TABLE Tasks ADD externalOwnerName VARCHAR(64)")
            db.execSQL("ALTER TABLE Tasks ADD externalOwnerEmail VARCHAR(64)")
            db.execSQL("ALTER TABLE Tasks ADD onlineMeetingProvider VARCHAR(64)")
            db.execSQL("ALTER TABLE Tasks ADD onlineMeetingUrl VARCHAR(64)")

            // Both UPDATEs touch every existing task: each is marked as an online meeting with the
            // fixed provider code, while tasks inserted later default to isOnlineMeeting 0.
            db.execSQL("UPDATE Tasks SET isOnlineMeeting=1")
            db.execSQL("UPDATE Tasks SET onlineMeetingProvider='teamsForBusiness'")

            // TasksReps is keyed by task and user, like the other rep link tables.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS TasksReps (" +
                        "taskGUID VARCHAR(64), " +
                        "userGUID VARCHAR(64), " +
                        "assigned VARCHAR(32), " +
                        "dateModified VARCHAR(32), " +
                        "PRIMARY KEY (taskGUID, userGUID))"
            )

            // AppointmentCategories declares GUID as its key, and status defaults to 0.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS AppointmentCategories (" +
                        "GUID VARCHAR(64) PRIMARY KEY, " +
                        "userGUID VARCHAR(64), " +
                        "userName VARCHAR(64), " +
                        "code VARCHAR(64), " +
                        "colorName VARCHAR(64), " +
                        "status SMALLINT DEFAULT 0, " +
                        "createdAt VARCHAR(32), " +
                        "updatedAt VARCHAR(32), " +
                        "dateModified VARCHAR(32))"
            )

            db.execSQL("DROP VIEW IF EXISTS VSearchTasks")

            // This view keeps the step 348 totals and adds the new Tasks columns. Its timeSpent
            // and timeBalance behave as traced there.
            db.execSQL(
                "CREATE VIEW IF NOT EXISTS VSearchTasks AS SELECT " +
                        "t.taskGUID AS taskGUID, t.parentGUID AS parentGUID, " +
                        "t.assigneeGUID AS assigneeGUID, t.assigneeName AS assigneeName, " +
                        "t.assignedAt AS assignedAt, t.code AS code, t.title AS title, " +
                        "t.description AS description, t.priority AS priority, " +
                        "t.type AS type, t.status AS status, t.location AS location, " +
                        "t.locationLat AS locationLat, t.locationLon AS locationLon, " +
                        "t.startAt AS startAt, t.endAt AS endAt, " +
                        "t.allDay AS allDay, t.private AS private, t.pinned AS pinned, " +
                        "t.checkInLat AS checkInLat, t.checkInLon AS checkInLon, " +
                        "t.checkInTime AS checkInTime, t.closeDate AS closeDate, " +
                        "t.closeDescription AS closeDescription, t.closeDescription AS closeDescription, " +
                        "t.resultGUID AS  resultGUID, t.resultEntity AS resultEntity, " +
                        "t.krSync AS krSync, t.krAviso AS krAviso, t.krTarea AS krTarea, " +
                        "t.createdByGUID AS createdByGUID, t.createdByName AS createdByName, " +
                        "t.created AS created, t.updatedByGUID AS updatedByGUID, " +
                        "t.updatedByName AS updatedByName, t.updated AS updated, " +
                        "t.localFlag AS localFlag, t.dateModified AS dateModified, " +
                        "t.search AS search, t.flag AS flag, t.relatedEntity AS relatedEntity, " +
                        "t.relatedEntityGUID AS relatedEntityGUID, t.relatedEntityName AS relatedEntityName, " +
                        "t.estimatedTime AS estimatedTime, t.billable AS billable, " +
                        "t.assignedByName AS assignedByName, t.assignedByGUID AS assignedByGUID, " +
                        "t.isReminderOn AS isReminderOn, " +
                        "t.reminderMinutosBeforeStart AS reminderMinutosBeforeStart, " +
                        "t.dateReminder AS dateReminder, " +
                        "t.categoryCodes AS categoryCodes, " +
                        "t.attendes AS attendes, " +
                        "t.isOnlineMeeting AS isOnlineMeeting, " +
                        "t.showAs AS showAs, " +
                        "t.auxTypeCode AS auxTypeCode, " +
                        "t.externalOwnerName AS externalOwnerName, " +
                        "t.externalOwnerEmail AS externalOwnerEmail, " +
                        "t.onlineMeetingProvider AS onlineMeetingProvider, " +
                        "t.onlineMeetingUrl AS onlineMeetingUrl, " +

                        // Saco el total del tiempo empleado (w.timeSpent y a partir de ahi el tiempo pendiente)
                        "SUM(w.timeSpent) AS timeSpent, " +
                        "((CASE WHEN t.estimatedTime IS NULL THEN 0 ELSE t.estimatedTime END)  - " +
                        "SUM(w.timeSpent)) AS timeBalance " +
                        // Tabla principal de la consulta
                        "FROM Tasks t " +
                        // Para poder consultar los tiempos
                        "LEFT JOIN TaskWorkLogs w ON w.taskGUID = t.taskGUID " +
                        // Agrupo para poder sacar el totalizado
                        "GROUP BY t.taskGUID")
        }

        // CategoriesTranslations has no primary key. The view below pairs each category with each
        // catalog language, falling back to the category name when the translation is empty or
        // NULL.
        if (oldVersion < 352) {

            db.execSQL("CREATE TABLE IF NOT EXISTS CategoriesTranslations (" +
                    "categoryGUID VARCHAR(64), " +
                    "language VARCHAR(4), " +
                    "nameTranslation VARCHAR(200), " +
                    "dateModified VARCHAR(32))")

            db.execSQL("DROP VIEW IF EXISTS VSearchCategoriesTranslations")

            // Three categories and two catalog languages give six rows, as in
            // VSearchProductsTranslations.
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchCategoriesTranslations AS " +
                    "SELECT c.categoryGUID AS categoryGUID, " +
                    "l.code AS language, " +
                    "CASE WHEN ct.nameTranslation == '' OR ct.nameTranslation IS NULL " +
                    "THEN c.name ELSE ct.nameTranslation END AS nameTranslation " +
                    "FROM Categories c " +
                    "INNER JOIN Languages l  ON l.usedInCatalog=1 " +
                    "LEFT JOIN CategoriesTranslations ct ON ct.categoryGUID = c.categoryGUID " +
                    " AND ct.language = l.code")
        }

        // Creates the Around views, which list only entities with a local address carrying
        // latitude and longitude. Each drop runs before its create so the CREATE IF NOT EXISTS
        // rebuilds the view.
        if (oldVersion < 353) {

            //**************************************
            // Añado latitude y longitude
            //**************************************

            db.execSQL("DROP VIEW IF EXISTS VSearchContactsAround")

            // One row per contact and qualifying address. A coordinate left at the column default
            // of 0 still passes, since 0 is neither NULL nor equal to ''.
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchContactsAround AS " +
                    "SELECT c.contactGUID AS contactGUID, " +
                    "c.code as code, " +
                    "c.firstName AS firstName, " +
                    "c.lastName as lastName, " +
                    "c.alias as alias, " +
                    "c.localFlag AS localFlag, " +
                    "addr.addressGUID AS addressGUID, " +
                    "addr.address AS address, " +
                    "addr.address2 AS address2, " +
                    "addr.city AS city, " +
                    "addr.zip AS zip, " +
                    "addr.country AS country, " +
                    "addr.countryCode AS countryCode, " +
                    "addr.state AS state, " +
                    "addr.stateCode AS stateCode, " +
                    "addr.latitude AS latitude, " +
                    "addr.longitude AS longitude " +
                    "FROM Contacts c " +
                    "INNER JOIN Addresses addr ON c.contactGUID = addr.relatedGUID " +
                    "AND addr.relatedEntity = 'contact' AND addr.localFlag > 0 " +
                    "AND addr.latitude IS NOT NULL AND addr.latitude <> '' " +
                    "AND addr.longitude IS NOT NULL AND addr.longitude <> ''")

            //**************************************
            // Añado latitude y longitude
            //**************************************

            db.execSQL("DROP VIEW IF EXISTS VSearchLeadsAround")
            // Matches VSearchLeads but adds the address columns and uses an INNER JOIN, so leads
            // without a qualifying address are absent. A lead with two such addresses appears
            // twice.
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchLeadsAround AS " +
                    "SELECT (ifnull(l.subject,'') || ' ' || ifnull(l.firstName,'') || " +
                    "' ' || ifnull(l.lastName,'') || ' ' || ifnull(l.customerName,'') || " +
                    "' ' || ifnull(l.code,'') || ' ' || ifnull(addr.city,'')) AS fullSearch, " +
                    "l.leadGUID AS leadGUID, l.code AS code, l.title AS title, " +
                    "l.firstName AS firstName, l.lastName AS lastName, l.position AS position, " +
                    "l.department AS department, l.customerName AS customerName, " +
                    "l.customerGUID AS customerGUID, l.description AS description, " +
                    "l.source AS source, l.subject AS subject, l.language AS language, " +
                    "l.attendedBy AS attendedBy, l.attendedByGUID AS attendedByGUID, " +
                    "l.createdByGUID AS createdByGUID, l.updatedByGUID AS updatedByGUID, " +
                    "l.status AS status, l.isConverted AS isConverted, " +
                    "l.cancelledCode AS cancelledCode, l.cancelledReason AS cancelledReason, " +
                    "l.closeDate AS closeDate, l.zone AS zone, l.activityCode AS activityCode, " +
                    "l.categoryCode AS categoryCode, l.costCenterCode AS costCenterCode, " +
                    "l.allowMarketing AS allowMarketing, l.telephone AS telephone, " +
                    "l.mobile AS mobile, l.fax AS fax, l.email AS email, " +
                    "l.localFlag AS localFlag, l.created AS created, l.updated AS updated, " +
                    "l.dateModified AS dateModified, " +
                    "addr.addressGUID AS addressGUID, " +
                    "addr.address AS address, " +
                    "addr.address2 AS address2, " +
                    "addr.city AS city, " +
                    "addr.zip AS zip, " +
                    "addr.country AS country, " +
                    "addr.countryCode AS countryCode, " +
                    "addr.state AS state, " +
                    "addr.stateCode AS stateCode, " +
                    "addr.latitude AS latitude, " +
                    "addr.longitude AS longitude " +
                    "from Leads l INNER JOIN Addresses addr " +
                    "on l.leadGUID = addr.relatedGUID AND addr.relatedEntity = 'lead' AND addr.localFlag > 0 " +
                    "AND addr.latitude IS NOT NULL AND addr.latitude <> '' " +
                    "AND addr.longitude IS NOT NULL AND addr.longitude <> ''")

            //**************************************
            // Añado latitude y longitude
            //**************************************

            db.execSQL("DROP VIEW IF EXISTS VSearchCasesAround")
            // This view follows VSearchCases from step 349 with address columns added. Its INNER
            // JOIN on Addresses keeps only cases with a local, located 'case' address.
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchCasesAround AS SELECT (ifnull(c.subject,'') || ' ' ||  ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'')) AS fullSearch," +
                    "ifnull(ac.fiscalName,c.customerName) AS fiscalName," +
                    "ac.commercialName AS tradeName, " +
                    "ifnull(cn.firstName || ' ' || cn.lastName,c.contactName) AS contactFullName, " +
                    "ifnull(cn.firstName || ' ' || cn.lastName,c.reporterName) AS reporterFullName," +
                    "c.GUID AS caseGUID," +
                    "c.code AS code," +
                    "c.status AS status, " +
                    "c.billable AS billable ," +
                    "c.type AS type," +
                    "c.topic AS topic," +
                    "c.projectCode AS projectCode," +
                    "c.priority AS priority," +
                    "c.readByUser AS readByUser," +
                    "c.flag AS flag," +
                    "c.closed AS closed," +
                    "c.subject AS subject," +
                    "c.created AS created," +
                    "c.updated AS updated, " +
                    "c.resolutionDate AS resolutionDate, " +
                    "ifnull(ac.customerGUID,c.customerGUID) AS accountGUID," +
                    "ifnull(cn.contactGUID,c.contactGUID) AS contactGUID," +
                    "ifnull(cn.contactGUID,c.reporterGUID) AS reporterGUID," +
                    "c.localFlag AS localFlag," +
                    "car.userGUID AS ownerGUID," +
                    "ifnull(car.firstName,'') || ' ' || ifnull(car.lastName,'') AS ownerName," +
                    "car.userUriImage AS ownerImage," +
                    "aux.sortorder as sortorder," +
                    "addr.addressGUID AS addressGUID, " +
                    "addr.address AS address, " +
                    "addr.address2 AS address2, " +
                    "addr.city AS city, " +
                    "addr.zip AS zip, " +
                    "addr.country AS country, " +
                    "addr.countryCode AS countryCode, " +
                    "addr.state AS state, " +
                    "addr.stateCode AS stateCode, " +
                    "addr.latitude AS latitude, " +
                    "addr.longitude AS longitude " +
                    "FROM Cases c " +
                    "LEFT JOIN Customers ac ON c.customerGUID=ac.customerGUID " +
                    "LEFT JOIN Contacts cn ON c.contactGUID=cn.contactGUID AND c.reporterGUID=cn.contactGUID " +
                    "LEFT JOIN VCaseFullReps car ON c.GUID = car.caseGUID AND car.relation = 'owner' " +
                    "LEFT JOIN Auxs aux on c.status = aux.code AND area = 'case' AND section = 'status' " +
                    "INNER JOIN Addresses addr on c.GUID = addr.relatedGUID AND addr.relatedEntity = 'case' " +
                    "AND addr.localFlag > 0 AND addr.latitude IS NOT NULL AND addr.latitude <> '' " +
                    "AND addr.longitude IS NOT NULL AND addr.longitude <> '' "
            )

            //**************************************
            // Añado latitude y longitude
            //**************************************

            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunitiesAround")

            // This view follows the step 342 VSearchOpportunities with address columns. The INNER
            // JOIN drops opportunities without a local, located 'opportunity' address.
            db.execSQL(
                "CREATE VIEW IF NOT EXISTS VSearchOpportunitiesAround AS SELECT (ifnull(o.subject,'') || ' ' || " +
                        "ifnull(ld.firstName,'') || ' ' || ifnull(ld.lastName,'') || ' ' || " +
                        "ifnull(ac.fiscalName,'') || ' ' || ifnull(ac.commercialName,'') || ' ' || " +
                        "ifnull(cn.firstName,'') || ' ' || ifnull(cn.lastName,'') || ' ' || " +
                        "ifnull(o.code,'')) AS fullSearch," +
                        "ifnull(ac.fiscalName,o.customerName) AS fiscalName," +
                        "ac.commercialName AS tradeName,ifnull(cn.firstName || cn.lastName,o.contactName) AS contactFullName," +
                        "ld.firstName || ld.lastName AS leadFullName," +
                        "o.opportunityGUID AS opportunityGUID," +
                        "o.code AS code,o.status AS status,o.subject AS subject,o.likelihood AS likelihood," +
                        "o.estimatedCloseValue AS estimatedCloseValue,o.estimatedCloseDate AS estimatedCloseDate, " +
                        "o.estimatedQuantityValue as estimatedQuantityValue, " +
                        "o.finalCloseDate AS finalCloseDate,o.finalCloseValue AS finalCloseValue, " +
                        "o.created AS created,o.updated AS updated,o.closed AS closed," +
                        "ifnull(ac.customerGUID,o.customerGUID) AS accountGUID," +
                        "ifnull(cn.contactGUID,o.contactGUID) AS contactGUID, " +
                        "ifnull(cn.contactGUID,o.deciderGUID) AS deciderGUID," +
                        "ifnull(ld.leadGUID,o.leadGUID) AS leadGUID," +
                        "o.localFlag AS localFlag, " +
                        "opr.userGUID AS ownerGUID, " +
                        "ifnull(opr.firstName,'') || ' ' || ifnull(opr.lastName,'') AS ownerName, " +
                        "opr.userUriImage AS ownerImage, " +
                        "aux.sortorder as sortorder, " +
                        "addr.addressGUID AS addressGUID, " +
                        "addr.address AS address, " +
                        "addr.address2 AS address2, " +
                        "addr.city AS city, " +
                        "addr.zip AS zip, " +
                        "addr.country AS country, " +
                        "addr.countryCode AS countryCode, " +
                        "addr.state AS state, " +
                        "addr.stateCode AS stateCode, " +
                        "addr.latitude AS latitude, " +
                        "addr.longitude AS longitude " +
                        "FROM Opportunities o " +
                        "LEFT JOIN Customers ac ON o.customerGUID=ac.customerGUID " +
                        "LEFT JOIN Contacts cn ON o.contactGUID=cn.contactGUID AND o.deciderGUID=cn.contactGUID " +
                        "LEFT JOIN Leads ld ON o.leadGUID=ld.leadGUID " +
                        "LEFT JOIN VOpportunitiesFullReps opr ON o.opportunityGUID = opr.opportunityGUID AND opr.relation = 'owner' " +
                        "LEFT JOIN Auxs aux on o.status = aux.code AND aux.area = 'opportunity' AND aux.section = 'status' " +
                        "INNER JOIN Addresses addr on o.opportunityGUID = addr.relatedGUID AND addr.relatedEntity = 'opportunity' " +
                        "AND addr.localFlag > 0 AND addr.latitude IS NOT NULL AND addr.latitude <> '' " +
                        "AND addr.longitude IS NOT NULL AND addr.longitude <> '' "
            )

            //**************************************
            // Añado latitude y longitude
            //**************************************

            db.execSQL("DROP VIEW IF EXISTS VSearchAccountsAround")
            // Yields one row per account and qualifying address, with the favourite flag and
            // ordering of VSearchAccounts. Accounts without a located local 'account' address do
            // not appear.
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchAccountsAround AS SELECT c.customerGUID AS GUID, " +
                    "c.code AS code, " +
                    "c.fiscalName AS fiscalName, " +
                    "c.commercialName AS tradeName, " +
                    "c.vat AS vat, " +
                    "c.address || ' ' || c.address2 AS address, " +
                    "c.city AS city, " +
                    "c.zip AS zip, " +
                    "c.latitude AS latitude, " +
                    "c.longitude AS longitude, " +
                    "c.stateCode AS stateCode, " +
                    "c.state AS state, " +
                    "c.countryCode AS countryCode, " +
                    "c.country AS country, " +
                    "c.tel1 AS tel1, " +
                    "c.tel2 AS tel2, " +
                    "c.email AS email, " +
                    "c.email2 AS email2, " +
                    "c.fax AS fax, " +
                    "c.entityType AS entityType, " +
                    "c.activityCode AS activityCode, " +
                    "c.customerCategory AS categoryCode, " +
                    "c.zone AS zoneCode, " +
                    "c.priceListCode AS priceListCode, " +
                    "c.kr_tariffid AS krTariffid, " +
                    "(f.entityGUID IS NOT NULL) As favourite, " +
                    "c.various AS various, " +
                    "c.status AS status, " +
                    "c.localFlag AS localFlag, " +
                    "c.isLocalOTC AS isLocalOTC, " +
                    "c.dateLastOpened AS dateLastOpened, " +
                    "c.distributorCode AS distributorCode, " +
                    "c.isDistributor AS isDistributor, " +
                    "c.created AS created, " +
                    "c.createdByGUID AS createdByGUID, " +
                    "c.updated AS updated, " +
                    "c.updatedByGUID AS updatedByGUID " +
                    "FROM Customers c " +
                    "INNER JOIN Addresses addr on c.customerGUID = addr.relatedGUID AND addr.relatedEntity = 'account' " +
                    "AND addr.localFlag > 0 " +
                    "AND addr.latitude IS NOT NULL AND addr.latitude <> '' " +
                    "AND addr.longitude IS NOT NULL AND addr.longitude <> '' " +
                    "LEFT OUTER JOIN Favourites f " +
                    "ON (c.customerGUID = f.entityGUID) " +
                    "ORDER BY c.various DESC, c.fiscalName ASC"
            )
        }

        // notificationID defaults to 0 for existing tasks.
        if (oldVersion < 354) {

            db.execSQL("ALTER TABLE Tasks ADD notificationID INTEGER DEFAULT 0")

        }

        // Adds deliveryDate and auxiliary3 to each sales-document line table. This step, 355,
        // equals DATA_BASE_VERSION, so the next change needs that value raised to 356 and a new
        // block here.
        if (oldVersion < 355) {

            db.execSQL("ALTER TABLE SalesDocumentQuotationsLines ADD deliveryDate VARCHAR(32)")
            db.execSQL("ALTER TABLE SalesDocumentOrdersLines ADD deliveryDate VARCHAR(32)")
            db.execSQL("ALTER TABLE SalesDocumentDeliveryNotesLines ADD deliveryDate VARCHAR(32)")
            db.execSQL("ALTER TABLE SalesDocumentQuotationsLines ADD auxiliary3 DECIMAL(16,6)")
            db.execSQL("ALTER TABLE SalesDocumentOrdersLines ADD auxiliary3 DECIMAL(16,6)")
            db.execSQL("ALTER TABLE SalesDocumentDeliveryNotesLines ADD auxiliary3 DECIMAL(16,6)")

        }

    }
}
