package net.alvedor.repcamp.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.supervis.Company

/**
 * Each company gets its own database file, named by CompanyDatabaseUtils.getDatabaseName(company).
 * CompanyDatabaseUtils.DatabaseVersion is the version SQLiteOpenHelper compares with the one
 * stored in that file when deciding whether an upgrade is due. The constructor is private, so
 * instances can only be created from inside this class.
 */
class CompanyDB private constructor(context: Context, company: Company) :
    SQLiteOpenHelper(
        context, CompanyDatabaseUtils.getDatabaseName(company),
        null, CompanyDatabaseUtils.DatabaseVersion
    ) {

    // Schema upgrade steps, applied in order for each database version older than the current one.
    private fun upgradeDbVersion(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A block runs when the stored version is below its number. A database at version 300
        // therefore runs every block from 301 upward, top to bottom, in one call. Later blocks
        // alter tables and read columns that earlier blocks create; for example, TaskWorkLogs is
        // created in the 294 step and altered in 295, 303, 306, 307 and 310. So blocks must stay
        // in ascending order. ALTER TABLE ADD and CREATE INDEX throw when the column or index
        // already exists. DROP TABLE or DROP VIEW without IF EXISTS throw when the object is
        // missing. Each block must therefore run at most once on a given file, and the version
        // guard is what ensures it. A block numbered N only has an effect on files whose stored
        // version is below N.
        if (oldVersion < 284) {
            // SQLite has no ALTER VIEW, so a changed view is dropped and recreated in full.
            // VSearchAccounts is rebuilt again in the 322, 331 and 348 steps. Any upgrade that
            // runs this step also runs those, so only the 348 definition survives it.
            db.execSQL("DROP VIEW IF EXISTS VSearchAccounts")

            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchAccounts AS SELECT c.customerGUID AS GUID, c.code AS code, c.fiscalName AS fiscalName, c.commercialName AS tradeName, c.vat AS vat, c.address || ' ' || c.address2 AS address, c.city AS city, c.zip AS zip, c.stateCode AS stateCode, c.state AS state, c.countryCode AS countryCode, c.country AS country, c.tel1 AS tel1, c.tel2 AS tel2, c.email AS email, c.email2 AS email2, c.fax AS fax, c.entityType AS entityType, c.activityCode, c.priceListCode AS priceListCode, c.kr_tariffid AS krTariffid, (f.entityGUID IS NOT NULL) As favourite, c.various AS various, c.status AS status, c.localFlag AS localFlag, c.isLocalOTC AS isLocalOTC, c.dateLastOpened AS dateLastOpened, c.distributorCode AS distributorCode, c.isDistributor AS isDistributor FROM Customers c LEFT OUTER JOIN Favourites f ON (c.customerGUID = f.entityGUID) ORDER BY c.various DESC, c.fiscalName ASC")
        }

        if (oldVersion < 285) {
            // A plain CREATE INDEX throws if the name is taken, which the version guard prevents.
            // With (productCode, customerGUID) in that order, the index also serves lookups on
            // productCode alone. LastSales is dropped in the 329 step along with its indexes. So
            // on any upgrade from below 285, this index exists only until that later step in the
            // same run.
            db.execSQL("CREATE INDEX idx_customer_product_code ON LastSales (productCode ASC, customerGUID ASC)")
        }

        if (oldVersion<286) {
            // A column added with a constant DEFAULT shows that value in rows that predate it, so
            // existing contacts read lockByAdmin as 0.
            db.execSQL("ALTER TABLE Contacts ADD lockByAdmin SMALLINT DEFAULT 0")
        }

        if (oldVersion < 287) {
            // Existing tasks read flag as 0. The three relatedEntity columns have no default and
            // read NULL until written.
            db.execSQL("ALTER TABLE Tasks ADD flag SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Tasks ADD relatedEntity VARCHAR(40)")
            db.execSQL("ALTER TABLE Tasks ADD relatedEntityGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Tasks ADD relatedEntityName VARCHAR(256)")
        }

        if (oldVersion < 288) {
            // GUID is the key, so inserting the same GUID twice conflicts. SQLite does not enforce
            // the declared VARCHAR and INTEGER lengths in this or any other table here.
            db.execSQL("CREATE TABLE IF NOT EXISTS Projects (GUID VARCHAR(64), code VARCHAR(64), name VARCHAR(200), description TEXT, serieCode VARCHAR(20), public SMALLINT DEFAULT 0, status SMALLINT DEFAULT 0, statusesHiddenInKanban VARCHAR(1000), sortOrder INTEGER(11), created VARCHAR(32), updated VARCHAR(32), dateModified VARCHAR(32), PRIMARY KEY (GUID))")
        }

        if (oldVersion < 289) {
            // All ten Cases columns are added before the 293 step defines VSearchCases, which
            // selects flag, projectCode, priority, topic and readByUser. Existing cases read 0 for
            // flag, priority, readByUser and readByContact, and NULL for the other columns.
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
            // There is one watcher row per user per case; a second insert with the same caseGUID
            // and userGUID conflicts with the key.
            db.execSQL("CREATE TABLE IF NOT EXISTS CaseWatchers (caseGUID VARCHAR(64), userGUID VARCHAR(64), assigned VARCHAR(32), relation VARCHAR(50), dateModified VARCHAR(32), PRIMARY KEY (caseGUID, userGUID))")
            // This uses IF NOT EXISTS with no DROP before it, so an already present view of this
            // name keeps its old definition. The comma join acts as an inner join, so a watcher
            // whose userGUID has no Reps row is left out.
            db.execSQL("CREATE VIEW IF NOT EXISTS VCaseFullWatchers AS SELECT car.caseGUID, car.relation, r.* FROM Reps r, CaseWatchers car WHERE r.userGUID = car.userGUID")
        }

        if (oldVersion < 291) {
            // The key includes relatedEntity and relatedGUID, so the same comment GUID may be
            // stored once for each related record.
            db.execSQL("CREATE TABLE IF NOT EXISTS Comments (GUID VARCHAR(64), relatedEntity VARCHAR(100), relatedGUID VARCHAR(64), code VARCHAR(64), origin VARCHAR(64), authorEntity VARCHAR(40), authorEntityGUID VARCHAR(64), authorEntityName VARCHAR(256), comment TEXT, visibleInPortal SMALLINT DEFAULT 0, localFlag SMALLINT DEFAULT 0, created VARCHAR(32), updated VARCHAR(32), dateModified VARCHAR(32), PRIMARY KEY (GUID,relatedEntity,relatedGUID))")
        }

        if (oldVersion < 292) {
            // The key is GUID plus entity and entityGUID, so one link GUID can appear once per
            // owning record.
            db.execSQL("CREATE TABLE IF NOT EXISTS Links (GUID VARCHAR(64), entity VARCHAR(40), entityGUID VARCHAR(64), code VARCHAR(64), relatedEntity VARCHAR(100), relatedGUID VARCHAR(64), relatedEntityName VARCHAR(100), relation VARCHAR(64), description TEXT, createdByGUID VARCHAR(64), createdByName VARCHAR(100), created VARCHAR(32), updatedByGUID VARCHAR(64), updatedByName VARCHAR(100), updated VARCHAR(32), dateModified VARCHAR(32), PRIMARY KEY (GUID,entity,entityGUID))")
        }

        if (oldVersion < 293) {
            // This also uses IF NOT EXISTS without a preceding DROP, so an existing VSearchCases
            // keeps its old text. Either way the 342 and 349 steps drop and recreate the view, and
            // any upgrade running this step ends with the 349 definition.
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
            // localFlag, billable, bulletinGUID, the verified columns and commuting are not part
            // of this CREATE. They arrive through the ALTERs in the 295, 303, 306, 307 and 310
            // steps, which must keep running after this one. The key is (GUID, taskGUID), so the
            // same GUID may repeat across tasks.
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
            // This step relies on the 294 step having created TaskWorkLogs, either earlier in this
            // run or in an earlier run.
            db.execSQL("ALTER TABLE TaskWorkLogs ADD localFlag SMALLINT DEFAULT 0")
        }

        if (oldVersion < 296) {
            // VSearchOrders is dropped and recreated again in the 297, 299, 316, 323 and 343
            // steps. Any upgrade that runs this one ends with the 343 definition.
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

        if (oldVersion < 297) {
            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")

            // This joins OrderTotals.orderInternalID to OrderHeaders.id, the same pairing the 300
            // cleanup and every later VSearchOrders use. It is replaced in the 299, 316, 323 and
            // 343 steps.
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

        if(oldVersion < 298){
            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunities")

            // A plain CREATE VIEW works here only because the DROP just above removed any view of
            // this name; otherwise the statement would throw. The 332, 340 and 342 steps replace
            // it again.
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

        if (oldVersion < 299){
            db.execSQL("CREATE TABLE IF NOT EXISTS UserRelations (GUID VARCHAR(64) PRIMARY KEY, code VARCHAR(64), name VARCHAR(64), sortOrder VARCHAR(40), onlyReps SMALLINT DEFAULT 0, num INT, section VARCHAR(40), contractGUID VARCHAR(64), created VARCHAR(32), updated VARCHAR(32), dateModified VARCHAR(14))")

            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")

            // With an INNER JOIN, an order with no matching OrderTotals row is not listed at all.
            // It is replaced in the 316, 323 and 343 steps.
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
        // Only totals and taxes rows with a NULL orderHeaderGUID are deleted, and only for orders
        // whose status is not 0. Rows belonging to status 0 orders stay. So do rows of orders
        // whose status is NULL, since NULL <> 0 is not true. Orders are matched through
        // OrderHeaders.id, the key that VSearchOrders joins on from the 297 step onward.
        if (oldVersion < 300) {
            // Borramos totales e impuestos sin orderHeaderGUID de pedidos con estado distinto de 0
            db.execSQL(
                    "DELETE FROM OrderTotals WHERE orderInternalID IN " +
                            "(SELECT o.id FROM OrderHeaders o WHERE o.status <> 0) " +
                            "AND orderHeaderGUID IS NULL;")
            // Taxes use the same condition as the totals delete above, so both tables lose rows
            // for the same set of orders.
            db.execSQL(
                    "DELETE FROM OrderTaxes WHERE orderInternalID IN " +
                            "(SELECT o.id FROM OrderHeaders o WHERE o.status <> 0) " +
                            "AND orderHeaderGUID IS NULL;")
        }

        if (oldVersion < 301) {
            // Existing reps read status 0, and repCode starts NULL.
            db.execSQL("ALTER TABLE Reps ADD status SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Reps ADD repCode VARCHAR(64)")
        }

        if (oldVersion < 302) {
            db.execSQL("ALTER TABLE Cases ADD dueDate VARCHAR(32)")
            db.execSQL("ALTER TABLE Cases ADD estimatedTime INT")
            db.execSQL("ALTER TABLE Cases ADD billable SMALLINT DEFAULT 0")
        }

        if (oldVersion < 303) {
            db.execSQL("ALTER TABLE TaskWorkLogs ADD billable SMALLINT DEFAULT 0")
        }

        if (oldVersion < 304) {
            db.execSQL("ALTER TABLE Tasks ADD estimatedTime INT")
            db.execSQL("ALTER TABLE Tasks ADD billable SMALLINT DEFAULT 0")
        }

        if (oldVersion < 305) {
            db.execSQL("ALTER TABLE Bulletins ADD contactGUID VARCHAR(64)")
        }

        if (oldVersion < 306) {
            db.execSQL("ALTER TABLE TaskWorkLogs ADD bulletinGUID VARCHAR(64)")
        }
        if (oldVersion < 307) {
            db.execSQL("ALTER TABLE TaskWorkLogs ADD verified SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE TaskWorkLogs ADD verifiedAt VARCHAR(32)")
            db.execSQL("ALTER TABLE TaskWorkLogs ADD verifiedByGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE TaskWorkLogs ADD verifiedByName VARCHAR(64)")
        }
        if (oldVersion < 308) {
            db.execSQL("ALTER TABLE Tasks ADD assignedByName VARCHAR(200)")
            db.execSQL("ALTER TABLE Tasks ADD assignedByGUID VARCHAR(64)")
        }
        if (oldVersion < 309) {
            db.execSQL("ALTER TABLE Auxs ADD hiddenOnCreate SMALLINT DEFAULT 0")
        }
        if (oldVersion < 310) {
            db.execSQL("ALTER TABLE TaskWorkLogs ADD commuting SMALLINT DEFAULT 0")
        }
        if (oldVersion < 311) {
            db.execSQL("ALTER TABLE BulletinHours ADD commuting SMALLINT DEFAULT 0")
        }
        if (oldVersion < 312) {
            db.execSQL("ALTER TABLE BulletinHours ADD description TEXT")
        }

        // location and isFolder must exist before the UPDATEs below write them. Only rows with
        // complementary = 0 are touched: their type is cleared and location is derived from size.
        // For example, size 2048 gives 'local' and size 0 gives 'web'. A row with a NULL size
        // matches neither UPDATE and keeps location NULL.
        if (oldVersion < 313) {
            db.execSQL("ALTER TABLE Media ADD location VARCHAR(64)")
            db.execSQL("ALTER TABLE Media ADD isFolder SMALLINT DEFAULT 0")
            db.execSQL("UPDATE Media SET isFolder = 0 WHERE complementary = 0")
            db.execSQL("UPDATE Media SET type = null WHERE complementary = 0")
            db.execSQL("UPDATE Media SET location = 'local' WHERE complementary = 0 AND size > 0")
            db.execSQL("UPDATE Media SET location = 'web' WHERE complementary = 0 AND size = 0")
        }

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

            // Bulletins gains hoursPackGUID in the same step that creates PackHours, so on every
            // upgrade path the two appear together.
            db.execSQL("ALTER TABLE Bulletins ADD hoursPackGUID VARCHAR(64)")
        }

        if (oldVersion < 316) {
            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")
            // This is replaced in the 323 and 343 steps, so any upgrade that runs this step ends
            // with the 343 definition.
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
            // Cases gains krMaintenanceContractCode in the same step that creates
            // KR_MaintenanceContract.
            db.execSQL("ALTER TABLE Cases ADD krMaintenanceContractCode VARCHAR(64)")
        }

        if (oldVersion < 318) {
            // DEFAULT 1 makes every existing KR_PriceQuantities row read 1 in applyPrice,
            // applyDto1, applyDto2, applyDto3 and priceFactor.
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD applyPrice SMALLINT DEFAULT 1")
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD applyDto1 SMALLINT DEFAULT 1")
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD applyDto2 SMALLINT DEFAULT 1")
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD applyDto3 SMALLINT DEFAULT 1")
            db.execSQL("ALTER TABLE KR_PriceQuantities ADD priceFactor DECIMAL(16,6) DEFAULT 1")
        }

        if (oldVersion < 319) {
            db.execSQL("ALTER TABLE Leads ADD categoryCode VARCHAR(64)")
        }

        if (oldVersion < 320) {
            // This throws if idx_product_manufacturer already exists; the version guard keeps it
            // to a single run.
            db.execSQL("CREATE INDEX idx_product_manufacturer ON Products (manufacturerGUID ASC)")
        }

        if (oldVersion < 321) {
            // Like the 285 index, these four disappear with their tables in the 329 step. On an
            // upgrade from below 321 they are built and dropped in the same run.
            db.execSQL("CREATE INDEX idx_lastsales_product_code ON LastSales (productCode ASC)")
            db.execSQL("CREATE INDEX idx_lastsales_customer_guid ON LastSales (customerGUID ASC)")
            db.execSQL("CREATE INDEX idx_quotation_product_code ON QuotationStatistics (productCode ASC)")
            db.execSQL("CREATE INDEX idx_quotation_customer_guid ON QuotationStatistics (customerGUID ASC)")

        }

        if (oldVersion < 322) {
            // The created-by and updated-by columns are added before VSearchAccounts is rebuilt
            // below, because the new definition selects c.createdByGUID and c.updatedByGUID.
            db.execSQL("ALTER TABLE Customers ADD createdByGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Customers ADD updatedByGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Contacts ADD createdByGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Contacts ADD updatedByGUID VARCHAR(64)")

            db.execSQL("DROP VIEW IF EXISTS VSearchAccounts")

            // This is replaced in the 331 and 348 steps.
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchAccounts AS SELECT c.customerGUID AS GUID, c.code AS code, c.fiscalName AS fiscalName, c.commercialName AS tradeName, c.vat AS vat, c.address || ' ' || c.address2 AS address, c.city AS city, c.zip AS zip, c.stateCode AS stateCode, c.state AS state, c.countryCode AS countryCode, c.country AS country, c.tel1 AS tel1, c.tel2 AS tel2, c.email AS email, c.email2 AS email2, c.fax AS fax, c.entityType AS entityType, c.activityCode, c.priceListCode AS priceListCode, c.kr_tariffid AS krTariffid, (f.entityGUID IS NOT NULL) As favourite, c.various AS various, c.status AS status, c.localFlag AS localFlag, c.isLocalOTC AS isLocalOTC, c.dateLastOpened AS dateLastOpened, c.distributorCode AS distributorCode, c.isDistributor AS isDistributor, c.created AS created, c.createdByGUID AS createdByGUID, c.updated AS updated, c.updatedByGUID AS updatedByGUID FROM Customers c LEFT OUTER JOIN Favourites f ON (c.customerGUID = f.entityGUID) ORDER BY c.various DESC, c.fiscalName ASC")
        }

        if (oldVersion < 323) {
            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")
            // This adds o.opportunityGUID to the select list. The 343 step replaces the view and
            // keeps the same columns.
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

            // Any upgrade that runs this step also runs 329, which drops QuotationStatistics and
            // this column with it.
            db.execSQL("ALTER TABLE QuotationStatistics ADD opportunityGUID VARCHAR(64)")

        }

        if (oldVersion < 324) {
            // level has no default, so existing rows and rows later inserted without it hold NULL;
            // the 339 step sets those to 50.
            db.execSQL("ALTER TABLE Media ADD level INT")
        }

        if (oldVersion < 325) {

            // SalesDocuments is created here. The 327 and 346 steps add costCenterCode and the
            // aplicarKrTasa columns to it, and those ALTERs depend on this table existing.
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

        if (oldVersion < 326) {

            // The orders, quotations and delivery notes line tables share one column list and are
            // kept identical: the 346 and 355 steps add the same columns to all three. GUID is the
            // only key.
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

            // Index names share one namespace across the database, and CREATE INDEX without IF NOT
            // EXISTS throws on a taken name. Each of these ten names must therefore stay unique.
            // Every line table is indexed on productCode, customerGUID and documentCode; only
            // delivery notes lines also index invoiceCode.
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

            // costCenterCode must exist on Customers and Leads before the UPDATEs below copy
            // krCCost into it.
            db.execSQL("ALTER TABLE Customers ADD costCenterCode VARCHAR(12)")
            db.execSQL("ALTER TABLE Leads ADD costCenterCode VARCHAR(12)")
            // krCCost is copied row by row, and a NULL krCCost stays NULL. Because SQLite ignores
            // the VARCHAR(12) length, longer codes are copied whole.
            db.execSQL("UPDATE Customers SET costCenterCode=krCCost")
            db.execSQL("UPDATE Leads SET costCenterCode=krCCost")
            db.execSQL("ALTER TABLE OrderHeaders ADD costCenterCode VARCHAR(12)")
            // SalesDocuments exists here on every path because the 325 step creates it.
            db.execSQL("ALTER TABLE SalesDocuments ADD costCenterCode VARCHAR(12)")
       }

        if (oldVersion < 328) {
            // In RelatedAccounts, id INTEGER PRIMARY KEY is the rowid, so an insert that leaves id
            // NULL gets the next integer automatically.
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

            // These four Customers columns have no default, so existing customers read NULL until
            // the columns are written.
            db.execSQL("ALTER TABLE Customers ADD managementAccountGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Customers ADD managementAccountCode VARCHAR(64)")
            db.execSQL("ALTER TABLE Customers ADD billingAccountGUID VARCHAR(64)")
            db.execSQL("ALTER TABLE Customers ADD billingAccountCode VARCHAR(64)")
        }

        if (oldVersion < 329) {
            // DROP TABLE without IF EXISTS throws if the table is absent. Dropping a table also
            // drops its indexes, including those created in the 285 and 321 steps.
            db.execSQL("DROP TABLE QuotationStatistics")
            db.execSQL("DROP TABLE LastSales")
        }

        if (oldVersion < 330) {
            // DROP VIEW without IF EXISTS requires VReports to already exist when this step runs.
            db.execSQL("DROP VIEW VReports")
            // Each row covers one delivery note's lines for one product, customer, rep and date.
            // documentCode is in GROUP BY even though it is not selected, so numDocuments is 1 on
            // every row, or 0 when documentCode is NULL. The quantity column is SUM(quantity2).
            // Example: two lines of one note for the same product, with quantity2 of 3 and 2 and
            // subTotal of 10 and 5, give quantity 5, amount 15 and numLines 2. productName is not
            // grouped, so SQLite takes it from one of the group's rows.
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

        if (oldVersion < 331) {

            db.execSQL("DROP VIEW IF EXISTS VSearchAccounts")

            // This adds customerCategory as categoryCode and gives activityCode an explicit alias.
            // It is replaced in the 348 step.
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchAccounts AS SELECT c.customerGUID AS GUID, c.code AS code, c.fiscalName AS fiscalName, c.commercialName AS tradeName, c.vat AS vat, c.address || ' ' || c.address2 AS address, c.city AS city, c.zip AS zip, c.stateCode AS stateCode, c.state AS state, c.countryCode AS countryCode, c.country AS country, c.tel1 AS tel1, c.tel2 AS tel2, c.email AS email, c.email2 AS email2, c.fax AS fax, c.entityType AS entityType, c.activityCode AS activityCode, c.customerCategory AS categoryCode, c.priceListCode AS priceListCode, c.kr_tariffid AS krTariffid, (f.entityGUID IS NOT NULL) As favourite, c.various AS various, c.status AS status, c.localFlag AS localFlag, c.isLocalOTC AS isLocalOTC, c.dateLastOpened AS dateLastOpened, c.distributorCode AS distributorCode, c.isDistributor AS isDistributor, c.created AS created, c.createdByGUID AS createdByGUID, c.updated AS updated, c.updatedByGUID AS updatedByGUID FROM Customers c LEFT OUTER JOIN Favourites f ON (c.customerGUID = f.entityGUID) ORDER BY c.various DESC, c.fiscalName ASC")

        }

        if (oldVersion < 332) {

            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunities")

            // This adds o.code to fullSearch and is replaced in the 340 and 342 steps.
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

        if (oldVersion < 333) {

            db.execSQL("ALTER TABLE OrderHeaders ADD opportunityCode VARCHAR(64)")

        }

        if (oldVersion < 334) {

            db.execSQL("ALTER TABLE OrderHeaders ADD originEntity VARCHAR(40)")
            db.execSQL("ALTER TABLE OrderHeaders ADD originEntityCode VARCHAR(64)")

        }

        // This step removes every order whose repGUID differs from the logged-in company user,
        // together with its lines, totals and taxes. The child tables are cleared first because
        // their subqueries find foreign orders by joining OrderHeaders. Once the headers are gone
        // those joins match nothing, and the child rows would remain. The user GUID is read from
        // LoginController while the upgrade runs, so what gets deleted depends on who is logged in
        // at that moment. If loggedInCompany or its companyUserGUID is null, the string template
        // binds the text "null". Every order whose repGUID is set then goes, unless that repGUID
        // is itself "null". Orders with a NULL repGUID always survive, because NULL <> x is never
        // true. Child rows whose orderHeaderGUID is NULL also survive, because they never join.
        if (oldVersion < 335) {

            // Borramos los pedidos que no son del usuario actual, con sus líneas, totales e impuestos

            db.execSQL("DELETE FROM OrderLines WHERE orderHeaderGUID IN " +
                    "(SELECT DISTINCT oh.orderHeaderGUID FROM OrderLines ol " +
                    "INNER JOIN OrderHeaders oh ON ol.orderHeaderGUID = oh.orderHeaderGUID " +
                    "WHERE oh.repGUID <> ?);",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
            // Totals are matched on orderHeaderGUID here, not on orderInternalID as in the 300
            // cleanup. A totals row that carries only orderInternalID is not reached by this
            // delete.
            db.execSQL("DELETE FROM OrderTotals WHERE orderHeaderGUID IN " +
                    "(SELECT DISTINCT oh.orderHeaderGUID FROM OrderTotals ol " +
                    "INNER JOIN OrderHeaders oh ON ol.orderHeaderGUID = oh.orderHeaderGUID " +
                    "WHERE oh.repGUID <> ?);",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
            // Taxes use the same orderHeaderGUID match as totals, so a taxes row with a NULL
            // orderHeaderGUID stays.
            db.execSQL("DELETE FROM OrderTaxes WHERE orderHeaderGUID IN " +
                    "(SELECT DISTINCT oh.orderHeaderGUID FROM OrderTaxes ol " +
                    "INNER JOIN OrderHeaders oh ON ol.orderHeaderGUID = oh.orderHeaderGUID " +
                    "WHERE oh.repGUID <> ?);",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
            // Headers go last, after every child table has been matched through them.
            db.execSQL("DELETE FROM OrderHeaders WHERE repGUID <> ?;",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
        }

        // Bulletins follow the same rule as orders. Hours and materials are deleted before
        // Bulletins because the only way to find them is through the join on Bulletins. The user
        // GUID again comes from LoginController at upgrade time. A null company or GUID binds the
        // text "null" and removes every bulletin whose repGUID is set. Bulletins with a NULL
        // repGUID are kept.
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
            // Bulletins are removed last, once their hours and materials have been matched through
            // them.
            db.execSQL("DELETE FROM Bulletins WHERE repGUID <> ?;",
                    arrayOf<Any?>("${LoginController.sharedInstance().loggedInCompany?.companyUserGUID}"))
        }

        if (oldVersion < 337) {

            db.execSQL("DROP VIEW IF EXISTS VSearchProducts")
            // This is replaced in the 338 step on every path that runs this one.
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

        if (oldVersion < 338) {

            db.execSQL("DROP VIEW IF EXISTS VSearchProducts")
            // This adds p.kr_productFamily; rows stay ordered by product name.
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

        if (oldVersion < 339) {

            // This fills the NULL level left by the 324 ALTER, which had no default. Rows that
            // already hold a level keep it.
            db.execSQL("UPDATE Media SET level=50 WHERE level IS NULL")

        }

        if (oldVersion < 340) {

            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunities")

            // This adds estimatedQuantityValue and is replaced in the 342 step.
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

        if (oldVersion < 341) {

            db.execSQL("ALTER TABLE Contacts ADD alias VARCHAR(64)")

        }

        if (oldVersion < 342) {

            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunities")

            // This is the VSearchOpportunities definition every upgrade from below 342 ends with.
            // Each fullSearch piece goes through ifnull, so a missing lead, account or contact
            // leaves an empty piece instead of nulling the whole string. Example: subject 'Visit',
            // commercialName 'Bar', code 'OP1' and everything else NULL give "Visit    Bar   OP1".
            // The LEFT JOIN on Addresses repeats an opportunity once per local address, and city
            // is NULL when there is none.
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

            // resolutionDate is added before VSearchCases is rebuilt below, because that
            // definition selects it.
            db.execSQL("ALTER TABLE Cases ADD resolutionDate VARCHAR(32)")

            db.execSQL("DROP VIEW IF EXISTS VSearchCases")

            // This is replaced in the 349 step, which keeps resolutionDate and adds billable.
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

        if (oldVersion < 343) {

            db.execSQL("DROP VIEW IF EXISTS VSearchOrders")
            // This is the VSearchOrders definition every upgrade from below 343 ends with. Each
            // order is paired with exactly one OrderTotals row. The
            // 'subtotalWithLineDiscHeaderDisc' row is chosen when dto or cashDiscount is above 0,
            // and the 'subtotalWithLineDisc' row when both are exactly 0. For example, dto 5 and
            // cashDiscount 0 takes the first code, while 0 and 0 takes the second. The join is
            // INNER, so an order with no OrderTotals row of the chosen code is not listed. An
            // order whose dto or cashDiscount is NULL can match neither branch and is not listed
            // either. Newest updated orders come first.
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

        if (oldVersion < 344) {

            // After this step every existing order has isShippingAddressDifferent = 1. New rows
            // also get 1 unless the insert names the column.
            db.execSQL("ALTER TABLE OrderHeaders ADD isShippingAddressDifferent SMALLINT DEFAULT 1")
            db.execSQL("UPDATE OrderHeaders SET isShippingAddressDifferent=1")
            // The same applies to Bulletins: every existing bulletin ends with 1, and so do new
            // ones that omit the column.
            db.execSQL("ALTER TABLE Bulletins ADD isShippingAddressDifferent SMALLINT DEFAULT 1")
            db.execSQL("UPDATE Bulletins SET isShippingAddressDifferent=1")

        }

        if (oldVersion < 345) {

            // Existing projects read 0 for isTopicRequired and topicViewMethod. The Auxs hierarchy
            // columns below start NULL.
            db.execSQL("ALTER TABLE Projects ADD isTopicRequired SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Projects ADD topicViewMethod SMALLINT DEFAULT 0")

            db.execSQL("ALTER TABLE Auxs ADD parentCode VARCHAR(64)")
            db.execSQL("ALTER TABLE Auxs ADD parentName VARCHAR(64)")
            db.execSQL("ALTER TABLE Auxs ADD rootParentName VARCHAR(64)")
            db.execSQL("ALTER TABLE Auxs ADD path TEXT")
            db.execSQL("ALTER TABLE Auxs ADD pathNames TEXT")

        }

        if (oldVersion < 346) {
            // The krTasa columns have no default, so existing products and lines read NULL until
            // written.
            val query = "ALTER TABLE Products ADD krTasa1 DECIMAL(16,8)"
            db.execSQL(query)
            val query1 = "ALTER TABLE Products ADD krTasa2 DECIMAL(16,8)"
            db.execSQL(query1)
            val query2 = "ALTER TABLE Products ADD krTasa1Name VARCHAR(64)"
            db.execSQL(query2)
            val query3 = "ALTER TABLE Products ADD krTasa2Name VARCHAR(64)"
            db.execSQL(query3)


            val query6 = "ALTER TABLE OrderLines ADD krTasa1 DECIMAL(16,8)"
            db.execSQL(query6)
            val query7 = "ALTER TABLE OrderLines ADD krTasa2 DECIMAL(16,8)"
            db.execSQL(query7)

            // Each of the three sales document line tables receives krTasa1, krTasa2 and their
            // Total columns, keeping the three tables aligned.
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

        if (oldVersion < 347) {

            // languageUsedAtCatalog is VARCHAR(4), the same size as Languages.code and
            // ProductsTranslations.language.
            db.execSQL("ALTER TABLE OrderHeaders ADD languageUsedAtCatalog VARCHAR(4)")

            // ProductsTranslations has no key, so nothing prevents two rows for the same
            // productGUID and language. Each extra row produces an extra row in
            // VSearchProductsTranslations.
            db.execSQL("CREATE TABLE IF NOT EXISTS ProductsTranslations (" +
                    "productGUID VARCHAR(64), " +
                    "language VARCHAR(4), " +
                    "nameTranslation VARCHAR(200), " +
                    "descriptionTranslation TEXT, " +
                    "administrativeTranslation TEXT, " +
                    "dateModified VARCHAR(32))")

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

            // The view yields one row per product for each language with usedInCatalog = 1. The
            // INNER JOIN on Languages does not reference the product, so it pairs every product
            // with every catalog language. Example: 100 products and 2 catalog languages give 200
            // rows, and with no catalog language the view is empty. An empty or NULL name or
            // description translation falls back to the product's own text.
            // administrativeTranslation has no fallback and reads NULL when no translation exists.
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

        if (oldVersion < 348) {

            db.execSQL("DROP VIEW IF EXISTS VSearchAccounts")

            // This is the VSearchAccounts definition every upgrade from below 348 ends with; it
            // adds c.zone as zoneCode. favourite is 1 when a Favourites row carries this
            // customerGUID and 0 otherwise, and two such rows list the customer twice. address is
            // NULL whenever address or address2 is NULL, since || with NULL yields NULL in SQLite.
            db.execSQL("CREATE VIEW IF NOT EXISTS VSearchAccounts AS SELECT c.customerGUID AS GUID, c.code AS code, c.fiscalName AS fiscalName, c.commercialName AS tradeName, c.vat AS vat, c.address || ' ' || c.address2 AS address, c.city AS city, c.zip AS zip, c.stateCode AS stateCode, c.state AS state, c.countryCode AS countryCode, c.country AS country, c.tel1 AS tel1, c.tel2 AS tel2, c.email AS email, c.email2 AS email2, c.fax AS fax, c.entityType AS entityType, c.activityCode AS activityCode, c.customerCategory AS categoryCode, c.zone AS zoneCode, c.priceListCode AS priceListCode, c.kr_tariffid AS krTariffid, (f.entityGUID IS NOT NULL) As favourite, c.various AS various, c.status AS status, c.localFlag AS localFlag, c.isLocalOTC AS isLocalOTC, c.dateLastOpened AS dateLastOpened, c.distributorCode AS distributorCode, c.isDistributor AS isDistributor, c.created AS created, c.createdByGUID AS createdByGUID, c.updated AS updated, c.updatedByGUID AS updatedByGUID FROM Customers c LEFT OUTER JOIN Favourites f ON (c.customerGUID = f.entityGUID) ORDER BY c.various DESC, c.fiscalName ASC")

            // Existing ContactsRel rows read status as 1.
            db.execSQL("ALTER TABLE ContactsRel ADD status SMALLINT DEFAULT 1")

            db.execSQL("DROP VIEW IF EXISTS VSearchTasks")

            // timeSpent is the sum of the task's work logs, and timeBalance is the estimate minus
            // that sum, with a NULL estimate counted as 0. For example, an estimate of 120 with
            // logs of 30 and 45 gives timeSpent 75 and timeBalance 45. A NULL estimate with one
            // log of 30 gives a balance of -30. A task with no logs still appears through the LEFT
            // JOIN, but its SUM is NULL, so timeSpent and timeBalance are both NULL. GROUP BY
            // taskGUID collapses the log rows back to one row per task. This view is replaced in
            // the 351 step.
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

        if (oldVersion < 349) {

            db.execSQL("DROP VIEW IF EXISTS VSearchCases")
            // This is the VSearchCases definition every upgrade from below 349 ends with; it adds
            // billable, a column that exists from the 302 step. fullSearch joins five ifnull'd
            // pieces with single spaces. Example: subject 'Leak', commercialName 'Bar', firstName
            // 'Ana' and the rest NULL give "Leak  Bar Ana ". The LEFT JOIN on Addresses lists a
            // case once per local address.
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
                    "AND c.type = aux.code AND area = 'case' AND section = 'type' " +
                    "LEFT JOIN Addresses addr on c.GUID = addr.relatedGUID AND addr.relatedEntity = 'case' AND addr.localFlag > 0"
            )

        }

        if (oldVersion < 350) {

            db.execSQL("DROP VIEW IF EXISTS VSearchLeads")
            // fullSearch covers subject, names, customerName, code and the address city, each
            // through ifnull. Example: firstName 'Ana', code 'L7', city 'Vigo' and the rest NULL
            // give "  Ana   L7 Vigo". A lead with two local addresses appears twice.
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

        if (oldVersion < 351) {

            // The new Tasks columns must exist before VSearchTasks is rebuilt further down,
            // because the view selects all of them.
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

            // Every existing task, whatever its type, is marked as an online meeting with provider
            // 'teamsForBusiness'. Tasks inserted later get isOnlineMeeting 0 from the DEFAULT and
            // a NULL provider unless the insert sets them.
            db.execSQL("UPDATE Tasks SET isOnlineMeeting=1")
            db.execSQL("UPDATE Tasks SET onlineMeetingProvider='teamsForBusiness'")

            // There is one row per user per task; the composite key rejects duplicates.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS TasksReps (" +
                        "taskGUID VARCHAR(64), " +
                        "userGUID VARCHAR(64), " +
                        "assigned VARCHAR(32), " +
                        "dateModified VARCHAR(32), " +
                        "PRIMARY KEY (taskGUID, userGUID))"
            )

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

            // This is the VSearchTasks definition every upgrade from below 351 ends with. It adds
            // the 351 reminder and meeting columns and keeps the same time totals. A task with no
            // work logs reads NULL for both timeSpent and timeBalance. Example: estimate 60 and
            // logs of 20 and 20 give 40 spent and 20 balance.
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

        if (oldVersion < 352) {

            // CategoriesTranslations has no key either, so a duplicate productGUID-style pair
            // here, i.e. the same categoryGUID and language, repeats that category in
            // VSearchCategoriesTranslations.
            db.execSQL("CREATE TABLE IF NOT EXISTS CategoriesTranslations (" +
                    "categoryGUID VARCHAR(64), " +
                    "language VARCHAR(4), " +
                    "nameTranslation VARCHAR(200), " +
                    "dateModified VARCHAR(32))")

            db.execSQL("DROP VIEW IF EXISTS VSearchCategoriesTranslations")

            // The view yields one row per category for each catalog language, falling back to
            // Categories.name when the translation is empty or NULL. Example: 40 categories and 2
            // languages with usedInCatalog = 1 give 80 rows.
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

        if (oldVersion < 353) {

            //**************************************
            // Añado latitude y longitude
            //**************************************

            db.execSQL("DROP VIEW IF EXISTS VSearchContactsAround")

            // The "Around" views keep only records with a local address (localFlag > 0) whose
            // latitude and longitude are both non-NULL and non-empty. The address is INNER JOINed,
            // so a contact with two such addresses appears twice and a contact with none is
            // absent.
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
            // This follows the same filter as VSearchContactsAround. Leads without a usable local
            // address drop out, and a lead appears once per qualifying address.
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
            // The INNER JOIN on Addresses comes after the optional LEFT JOINs. So a case without a
            // usable local address is dropped even when its customer, contact and owner rows are
            // all missing.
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
                    "AND c.type = aux.code AND area = 'case' AND section = 'type' " +
                    "INNER JOIN Addresses addr on c.GUID = addr.relatedGUID AND addr.relatedEntity = 'case' " +
                    "AND addr.localFlag > 0 AND addr.latitude IS NOT NULL AND addr.latitude <> '' " +
                    "AND addr.longitude IS NOT NULL AND addr.longitude <> '' "
            )

            //**************************************
            // Añado latitude y longitude
            //**************************************

            db.execSQL("DROP VIEW IF EXISTS VSearchOpportunitiesAround")

            // Opportunities follow the same rule as cases: one row per qualifying local address,
            // and none without one.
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
            // latitude, longitude and the address columns come from Customers, not from the joined
            // address row. The address row only decides whether a customer is listed and how many
            // times. It must belong to 'account', be local, and carry non-empty coordinates.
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

        if (oldVersion < 354) {

            // Existing tasks read notificationID as 0.
            db.execSQL("ALTER TABLE Tasks ADD notificationID INTEGER DEFAULT 0")

        }

        if (oldVersion < 355) {

            // deliveryDate and auxiliary3 are added to all three sales document line tables,
            // keeping them identical.
            db.execSQL("ALTER TABLE SalesDocumentQuotationsLines ADD deliveryDate VARCHAR(32)")
            db.execSQL("ALTER TABLE SalesDocumentOrdersLines ADD deliveryDate VARCHAR(32)")
            db.execSQL("ALTER TABLE SalesDocumentDeliveryNotesLines ADD deliveryDate VARCHAR(32)")
            db.execSQL("ALTER TABLE SalesDocumentQuotationsLines ADD auxiliary3 DECIMAL(16,6)")
            db.execSQL("ALTER TABLE SalesDocumentOrdersLines ADD auxiliary3 DECIMAL(16,6)")
            db.execSQL("ALTER TABLE SalesDocumentDeliveryNotesLines ADD auxiliary3 DECIMAL(16,6)")

        }

    }
}
