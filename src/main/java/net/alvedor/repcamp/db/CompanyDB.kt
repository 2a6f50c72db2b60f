package net.alvedor.repcamp.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import net.alvedor.repcamp.api.services.LoginController

/**
 * Each logged-in company gets its own database file, named after its companyUserGUID plus ".db",
 * so data for one company never lands in another company's file. The name is fixed when the helper
 * is built, so switching company needs a new CompanyDB instance. When loggedInCompany or its GUID
 * is null, Kotlin's nullable string concatenation yields the name "null.db", and every such
 * session shares that one file.
 */
class CompanyDB(val context: Context) : SQLiteOpenHelper(
    context,
    LoginController.sharedInstance().loggedInCompany?.companyUserGUID + ".db",
    null,
    DATA_BASE_VERSION
) {

    companion object {
        /**
         * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes the
         * next open call onUpgrade with the stored and new values. It must stay at 1 or more,
         * because SQLiteOpenHelper rejects lower values. Lowering it below what a device already
         * has sends that device to the default onDowngrade, which throws.
         */
        private var DATA_BASE_VERSION = 355
    }

    override
    fun onCreate(db: SQLiteDatabase) {

        // SQLite does not enforce the sizes declared in these tables. VARCHAR columns get TEXT
        // affinity and DECIMAL columns get NUMERIC affinity, so a 300-character value fits in a
        // VARCHAR(100), and 0.1234567 in a DECIMAL(16,6) is kept as a REAL rather than rounded to
        // six places. Dates and timestamps are stored as text, so comparing or ordering them
        // compares strings.
        val cTaxes = "CREATE TABLE IF NOT EXISTS `Taxes` ( " +
                "`taxGUID` VARCHAR ( 64 ), `code` VARCHAR ( 100 ), " +
                "`description` VARCHAR ( 40 ), `rate` DECIMAL ( 16 , 6 ) DEFAULT 0, " +
                "`percentagerq` DECIMAL ( 5 , 2 ) DEFAULT 0, " +
                "`type` VARCHAR ( 1 ), `dateModified` VARCHAR ( 32 ), " +
                "`isDocHeader` SMALLINT DEFAULT 0, PRIMARY KEY(`taxGUID`))"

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

        // One row per task and resultType; a second row with the same pair violates the key.
        val cTaskResults = "CREATE TABLE IF NOT EXISTS `TaskResults` ( " +
                "`taskGUID` VARCHAR ( 64 ), `resultType` VARCHAR ( 15 ), " +
                "`dateModified` VARCHAR ( 14 ), PRIMARY KEY(`taskGUID`,`resultType`))"

        val cTaskRelations = "CREATE TABLE IF NOT EXISTS `TaskRelations` ( " +
                "`taskGUID` VARCHAR ( 64 ), " +
                "`entity` VARCHAR ( 64 ), `entityGUID` VARCHAR ( 64 ), " +
                "`dateModified` VARCHAR ( 32 ), PRIMARY KEY(`taskGUID`,`entity`,`entityGUID`))"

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

        val cStocks =
            "CREATE TABLE IF NOT EXISTS `Stocks` ( " +
                    "`productGUID` VARCHAR ( 64 ), `stock` DECIMAL ( 16 , 6 ) DEFAULT 0, " +
                    "`syncAtDate` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `stock2` DECIMAL ( 16 , 6 ) DEFAULT 0, PRIMARY KEY(`productGUID`))"

        // Keyed by country and code together, so the same state code can repeat across countries.
        val cStates =
            "CREATE TABLE IF NOT EXISTS `States` ( " +
                    "`countryCode` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 64 ), " +
                    "`name` VARCHAR ( 64 ), " +
                    "`countryGUID` VARCHAR ( 64 ), " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`countryCode`,`code`))"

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

        val cRepProducts =
            "CREATE TABLE IF NOT EXISTS `RepProducts` ( " +
                    "`repGUID` VARCHAR ( 64 ), " +
                    "`productGUID` VARCHAR ( 64 ), " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`repGUID`,`productGUID`))"

        // The four-part key allows one link per pair of records in each direction-specific entity
        // pairing. VTasks reads entityGUID as the task and relatedGUID/relatedEntity as the linked
        // record.
        val cRelatedTo =
            "CREATE TABLE IF NOT EXISTS `RelatedTo` ( " +
                    "`entityGUID` VARCHAR ( 64 ), `entity` VARCHAR ( 100 ), " +
                    "`relatedGUID` VARCHAR ( 64 ), `relatedEntity` VARCHAR ( 100 ), " +
                    "`assignedAt` VARCHAR ( 32 ), PRIMARY KEY(`entityGUID`,`entity`,`relatedGUID`,`relatedEntity`))"

        // Only the GUID column, used as a set: the primary key allows each GUID once. A PRIMARY
        // KEY on a non-INTEGER column does not imply NOT NULL in SQLite, so NULL keys can be
        // inserted here and in the other tables, and more than one may exist.
        val cRegulateIds =
            "CREATE TABLE IF NOT EXISTS `RegulateIds` ( `GUID` VARCHAR ( 64 ), " +
                    "PRIMARY KEY(`GUID`))"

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


        // Unlike most flags, status and canBeSold default to 1, and workUnit defaults to 'stock'.
        // sorting is text, so ordering by it puts '10' before '9'; sortingInt is an INTEGER and
        // orders 9 before 10.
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

        val cProductCategories =
            "CREATE TABLE IF NOT EXISTS `ProductCategories` ( " +
                    "`productGUID` VARCHAR ( 64 ), " +
                    "`categoryGUID` VARCHAR ( 64 ), " +
                    "`dateModified` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`productGUID`,`categoryGUID`))"


        val cPriceLists =
            "CREATE TABLE IF NOT EXISTS `PriceLists` ( " +
                    "`priceListGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), " +
                    "`description` VARCHAR ( 40 ), `startDate` VARCHAR ( 32 ), " +
                    "`endDate` VARCHAR ( 32 ), `created` VARCHAR ( 32 ), " +
                    "`updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 14 ), " +
                    "`type` VARCHAR ( 40 ), `use_various` SMALLINT DEFAULT 0, " +
                    "`showIt` SMALLINT DEFAULT 0, `revision` SMALLINT DEFAULT 0, " +
                    "PRIMARY KEY(`priceListGUID`))"

        // quantity, minimum and bonus default to 1; prices and the three dto columns default to 0.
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


        val cPaymentMethods =
            "CREATE TABLE IF NOT EXISTS `PaymentMethods` ( `payMethodGUID` VARCHAR ( 64 ), " +
                    "`code` VARCHAR ( 100 ), `name` VARCHAR ( 100 ), `status` SMALLINT " +
                    "DEFAULT 0, `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), " +
                    "`dateModified` VARCHAR ( 32 ), PRIMARY KEY(`payMethodGUID`))"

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


        // Lines reach their header through orderInternalID = OrderHeaders.id, with
        // idx_orderlines_id_prod on that column. quantity and quantity2 default to 1, while the
        // served and cancelled amounts default to 0.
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

        // Rows are keyed by id. orderHeaderGUID is a separate column, which is what VTasks matches
        // against RelatedTo. The explicit DEFAULT NULL on flag and pdfLast gives the same result
        // as declaring no default.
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

        val cOpportunitiesReps =
            "CREATE TABLE IF NOT EXISTS `OpportunitiesReps` ( `opportunityGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `relation` VARCHAR ( 50 ), PRIMARY KEY(`opportunityGUID`,`userGUID`))"

        val cOpportunities =
            "CREATE TABLE IF NOT EXISTS `Opportunities` ( `opportunityGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `subject` VARCHAR ( 100 ), `description` TEXT, `likelihood` DECIMAL ( 8 , 2 ) DEFAULT 0, `status` VARCHAR ( 64 ), `closed` SMALLINT DEFAULT 0, `customerGUID` VARCHAR ( 64 ), `customerName` VARCHAR ( 100 ), `contactGUID` VARCHAR ( 64 ), `contactName` VARCHAR ( 100 ), `leadGUID` VARCHAR ( 64 ), `estimatedCloseDate` VARCHAR ( 32 ), `estimatedCloseValue` DECIMAL ( 16 , 6 ) DEFAULT 0, `finalCloseDate` VARCHAR ( 32 ), `finalCloseValue` DECIMAL ( 16 , 6 ) DEFAULT 0, `localFlag` SMALLINT DEFAULT 0, `createdByGUID` VARCHAR ( 64 ), `createdByName` VARCHAR ( 100 ), `created` VARCHAR ( 32 ), `updatedByGUID` VARCHAR ( 64 ), `updatedByName` VARCHAR ( 100 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `tags` VARCHAR ( 150 ), `serverCodePrefix` VARCHAR ( 64 ), `serverCode` INTEGER, `deciderGUID` VARCHAR ( 64 ), `contractGUID` VARCHAR ( 64 ), `createdAtUser` VARCHAR ( 64 ), `statusReason` VARCHAR ( 64 ), `statusDescription` VARCHAR ( 64 ), `addressGUID` VARCHAR ( 64 ), `estimatedQuantityValue` DECIMAL ( 18 , 6 ) DEFAULT 0, PRIMARY KEY(`opportunityGUID`))"

        val cNotes =
            "CREATE TABLE IF NOT EXISTS `Notes` ( `noteGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `relatedGUID` VARCHAR ( 64 ), `relatedType` VARCHAR ( 32 ), `header` VARCHAR ( 150 ), `content` TEXT, `created` VARCHAR ( 32 ), `alertOnOrder` SMALLINT DEFAULT 0, `localFlag` SMALLINT DEFAULT 0, `ownerGUID` VARCHAR ( 64 ), `ownerCode` VARCHAR ( 64 ), `ownerName` VARCHAR ( 100 ), `private` SMALLINT DEFAULT 0, `updatedBy` VARCHAR ( 64 ), `updatedByName` VARCHAR ( 100 ), `updated` VARCHAR ( 32 ), `alertOnWorkorder` SMALLINT DEFAULT 0, PRIMARY KEY(`noteGUID`))"

        val cMedia =
            "CREATE TABLE IF NOT EXISTS `Media` ( `mediaGUID` VARCHAR ( 64 ), `entity` VARCHAR ( 40 ), `entityGUID` VARCHAR ( 64 ), `extension` VARCHAR ( 40 ), `route` TEXT, `sortOrder` INTEGER ( 3 ), `type` VARCHAR ( 40 ), `flag` SMALLINT DEFAULT 0, `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 14 ), `size` DECIMAL ( 5 , 2 ) DEFAULT 0, `code` VARCHAR ( 50 ), `complementary` SMALLINT, `description` VARCHAR ( 100 ), `parent` VARCHAR ( 64 ), `fileName` VARCHAR ( 150 ), PRIMARY KEY(`mediaGUID`))"

        val cManufacturers =
            "CREATE TABLE IF NOT EXISTS `Manufacturers` ( `manufacturerGUID` VARCHAR ( 64 ), `name` VARCHAR ( 200 ), `code` VARCHAR ( 64 ), `sorting` INTEGER, `description` TEXT, `status` SMALLINT DEFAULT 1, `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`manufacturerGUID`))"

        // Keyed by all four columns, so one record can carry the same line code under different
        // lineType values.
        val cLinesOfInterest =
            "CREATE TABLE IF NOT EXISTS `LinesOfInterest` ( `entityGUID` VARCHAR ( 64 ), `entityType` VARCHAR ( 100 ), `lineType` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `name` VARCHAR ( 100 ), `likelihood` DECIMAL ( 8 , 2 ) DEFAULT 0, `estimatedCloseValue` DECIMAL ( 16 , 6 ) DEFAULT 0, `estimatedQuantityValue` DECIMAL ( 18 , 6 ) DEFAULT 0, PRIMARY KEY(`entityGUID`,`entityType`,`lineType`,`code`))"

        val cLeadsReps =
            "CREATE TABLE IF NOT EXISTS `LeadsReps` ( `leadGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`leadGUID`,`userGUID`))"

        val cLeads =
            "CREATE TABLE IF NOT EXISTS `Leads` ( `leadGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `title` VARCHAR ( 32 ), `firstName` VARCHAR ( 100 ), `lastName` VARCHAR ( 100 ), `customerName` VARCHAR ( 100 ), `customerGUID` VARCHAR ( 64 ), `description` TEXT, `source` VARCHAR ( 100 ), `subject` VARCHAR ( 100 ), `language` VARCHAR ( 4 ), `telephone` VARCHAR ( 30 ), `mobile` VARCHAR ( 30 ), `fax` VARCHAR ( 150 ), `email` VARCHAR ( 150 ), `attendedBy` VARCHAR ( 200 ), `attendedByGUID` VARCHAR ( 64 ), `createdByGUID` VARCHAR ( 64 ), `updatedByGUID` VARCHAR ( 64 ), `status` VARCHAR ( 64 ), `position` VARCHAR ( 100 ), `isConverted` SMALLINT DEFAULT 0, `cancelledReason` VARCHAR ( 100 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `localFlag` SMALLINT DEFAULT 0, `activityCode` VARCHAR ( 100 ), `zone` VARCHAR ( 64 ), `allowMarketing` SMALLINT DEFAULT 0, `department` VARCHAR ( 64 ), `closeDate` VARCHAR ( 32 ), `cancelledCode` VARCHAR ( 8 ), `krCCost` VARCHAR ( 12 ), PRIMARY KEY(`leadGUID`))"

        // Indexed by idx_customer_product and summed by VReports. priceFactor defaults to 1 while
        // amounts default to 0.
        val cLastSales =
            "CREATE TABLE IF NOT EXISTS `LastSales` ( `lastSaleGUID` VARCHAR ( 64 ), `uniqueCode` VARCHAR ( 64 ), `repUniqueCode` VARCHAR ( 64 ), `customerGUID` VARCHAR ( 64 ), `customerCode` VARCHAR ( 64 ), `productGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `productName` VARCHAR ( 200 ), `manufacturer` VARCHAR ( 200 ), `category` VARCHAR ( 200 ), `quantity` DECIMAL ( 18 , 6 ) DEFAULT 0, `unit` VARCHAR ( 16 ), `unitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `finalUnitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `dtoDesc` VARCHAR ( 50 ), `dto` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `subTotal` DECIMAL ( 18 , 6 ) DEFAULT 0, `cost` DECIMAL ( 18 , 6 ) DEFAULT 0, `date` VARCHAR ( 64 ), `documentCode` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `quantity2` DECIMAL ( 18 , 6 ) DEFAULT 0, `year` VARCHAR ( 4 ), `month` VARCHAR ( 2 ), `day` VARCHAR ( 2 ), `unit2` VARCHAR ( 16 ), `statusDoc` VARCHAR ( 50 ), `repGUID` VARCHAR ( 64 ), `currency` VARCHAR ( 6 ), `currencySymbol` VARCHAR ( 6 ), `quantityCancelled` DECIMAL ( 18 , 6 ) DEFAULT 0, `quantityCancelled2` DECIMAL ( 18 , 6 ) DEFAULT 0, `priceFactor` DECIMAL ( 16 , 6 ) DEFAULT 1, PRIMARY KEY(`lastSaleGUID`))"

        val cKrSaleStatistics =
            "CREATE TABLE IF NOT EXISTS `KR_SaleStatistics` ( " +
                    "`GUID` VARCHAR ( 64 ), `uniqueCode` VARCHAR ( 64 ), `repGUID` VARCHAR ( 64 ), " +
                    "`repCode` VARCHAR ( 64 ), `repName` VARCHAR ( 64 ), `year` VARCHAR ( 4 ), " +
                    "`month` VARCHAR ( 2 ), `amount` DECIMAL ( 16 , 2 ), `createdAt` VARCHAR ( 32 ), " +
                    "`updatedAt` VARCHAR ( 32 ), PRIMARY KEY(`GUID`))"


        val cKrPrices =
            "CREATE TABLE IF NOT EXISTS `KR_Prices` ( `krPriceGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `tariffid` VARCHAR ( 5 ), `price` DECIMAL ( 16 , 6 ) DEFAULT 0, `priceFactor` DECIMAL ( 16 , 6 ) DEFAULT 1, `dto1` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `minUnitSale` DECIMAL ( 16 , 6 ) DEFAULT 0, `minUnitBonif` DECIMAL ( 16 , 6 ) DEFAULT 0, `quantityBonif` DECIMAL ( 16 , 6 ) DEFAULT 0, `dateExpiration` VARCHAR ( 32 ), `rank` VARCHAR ( 5 ), `dateModified` VARCHAR ( 32 ), `costPlusPricePercentage` DECIMAL ( 8 , 2 ) DEFAULT 0, `revision` SMALLINT DEFAULT 0, PRIMARY KEY(`krPriceGUID`))"

        val cKrPriceQuantities =
            "CREATE TABLE IF NOT EXISTS `KR_PriceQuantities` ( `krPriceQuantityGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `customerCode` VARCHAR ( 64 ), `rank` VARCHAR ( 5 ), `ccType` SMALLINT, `tariffErpid` VARCHAR ( 5 ), `fromQuantity` DECIMAL ( 16 , 6 ) DEFAULT 0, `price` DECIMAL ( 16 , 6 ) DEFAULT 0, `dto1` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `dateModified` VARCHAR ( 32 ), `revision` SMALLINT DEFAULT 0, PRIMARY KEY(`krPriceQuantityGUID`))"

        val cKrPresentations =
            "CREATE TABLE IF NOT EXISTS `KR_Presentations` ( `krPresentationGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `codeBar` VARCHAR ( 64 ), `minUnitSale` DECIMAL ( 16 , 6 ) DEFAULT 0, `multiple` DECIMAL ( 16 , 6 ) DEFAULT 0, `length` DECIMAL ( 12 , 6 ) DEFAULT 0, `heigth` DECIMAL ( 12 , 6 ) DEFAULT 0, `width` DECIMAL ( 12 , 6 ) DEFAULT 0, `diameter` DECIMAL ( 12 , 6 ) DEFAULT 0, `thickness` DECIMAL ( 12 , 6 ) DEFAULT 0, `weight` DECIMAL ( 12 , 6 ) DEFAULT 0, `unit` VARCHAR ( 5 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`krPresentationGUID`))"

        // Unlike the other tables, the key here is declared INTEGER, so `id` becomes an alias of
        // SQLite's rowid. Inserting NULL or leaving it out assigns the next integer, and a
        // non-integer text value is rejected with a datatype mismatch.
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


        // Indexed on erpPK and on productErpId with customerErpId; neither index is the key.
        val kRMaterialsPendingDelivery =
            "CREATE TABLE IF NOT EXISTS `KR_MatPendEnt` ( " +
                    "`GUID` VARCHAR ( 64 ), `customerErpId` VARCHAR ( 15 ), " +
                    "`productErpId` VARCHAR ( 20 ), `description` VARCHAR ( 100 ), `date` VARCHAR ( 8 ), " +
                    "`quantity` DECIMAL ( 16 , 6 ), `quantity2` DECIMAL ( 16 , 6 ), `erpPK` VARCHAR ( 30 ), " +
                    "`documentID` VARCHAR ( 30 ), `pendQuantity` DECIMAL ( 16 , 6 ), `pendQuantity2` DECIMAL ( 16 , 6 ), " +
                    "`dateModified` VARCHAR ( 14 ), PRIMARY KEY(`GUID`))"

        val kRMaterialsPresentedChargeDeposit =
            "CREATE TABLE IF NOT EXISTS `KR_MatDep` ( `GUID` VARCHAR ( 64 ), `customerErpId` VARCHAR ( 15 ), " +
                    "`productErpId` VARCHAR ( 20 ), `description` VARCHAR ( 100 ), `date` VARCHAR ( 8 ), " +
                    "`quantity` DECIMAL ( 16 , 6 ), `quantity2` DECIMAL ( 16 , 6 ), `price` DECIMAL ( 16 , 6 ), " +
                    "`discount` DECIMAL ( 5 , 2 ), `discount2` DECIMAL ( 5 , 2 ), `discount3` DECIMAL ( 5 , 2 ), " +
                    "`erpPK` VARCHAR ( 30 ), `documentID` VARCHAR ( 30 ), `dateModified` VARCHAR ( 14 ), PRIMARY KEY(`GUID`))"

        val kRExclusivity =
            "CREATE TABLE IF NOT EXISTS `KR_Exclusivities` ( `krExclusivityGUID` VARCHAR ( 64 ), `customerErpId` VARCHAR ( 64 ), `customerGroupErpId` VARCHAR ( 64 ), `productErpId` VARCHAR ( 64 ), `productGroupErpId` VARCHAR ( 64 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`krExclusivityGUID`))"

        // Same columns as LastSales in the same order, except that there is no priceFactor at the
        // end. Copying rows between the two needs explicit column lists.
        val kRDueDelivery =
            "CREATE TABLE IF NOT EXISTS `KR_DueDelivery` ( `lastSaleGUID` VARCHAR ( 64 ), `uniqueCode` VARCHAR ( 64 ), `repUniqueCode` VARCHAR ( 64 ), `customerGUID` VARCHAR ( 64 ), `customerCode` VARCHAR ( 64 ), `productGUID` VARCHAR ( 64 ), `productCode` VARCHAR ( 64 ), `productName` VARCHAR ( 200 ), `manufacturer` VARCHAR ( 200 ), `category` VARCHAR ( 200 ), `quantity` DECIMAL ( 18 , 6 ) DEFAULT 0, `unit` VARCHAR ( 16 ), `unitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `finalUnitPrice` DECIMAL ( 18 , 6 ) DEFAULT 0, `dtoDesc` VARCHAR ( 50 ), `dto` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `subTotal` DECIMAL ( 18 , 6 ) DEFAULT 0, `cost` DECIMAL ( 18 , 6 ) DEFAULT 0, `date` VARCHAR ( 64 ), `documentCode` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `quantity2` DECIMAL ( 18 , 6 ) DEFAULT 0, `year` VARCHAR ( 4 ), `month` VARCHAR ( 2 ), `day` VARCHAR ( 2 ), `unit2` VARCHAR ( 16 ), `statusDoc` VARCHAR ( 50 ), `repGUID` VARCHAR ( 64 ), `currency` VARCHAR ( 6 ), `currencySymbol` VARCHAR ( 6 ), `quantityCancelled` DECIMAL ( 18 , 6 ) DEFAULT 0, `quantityCancelled2` DECIMAL ( 18 , 6 ) DEFAULT 0, PRIMARY KEY(`lastSaleGUID`))"

        val kRCommercialCards =
            "CREATE TABLE IF NOT EXISTS `KR_CommercialCards` ( `krCommercialCardGUID` VARCHAR ( 64 ), `product` VARCHAR ( 64 ), `customer` VARCHAR ( 64 ), `ccType` VARCHAR ( 1 ), `fromvig` VARCHAR ( 8 ), `tovig` VARCHAR ( 8 ), `price` DECIMAL ( 16 , 6 ) DEFAULT 0, `dto1` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto2` DECIMAL ( 5 , 2 ) DEFAULT 0, `dto3` DECIMAL ( 5 , 2 ) DEFAULT 0, `minUnitSale` DECIMAL ( 16 , 6 ) DEFAULT 0, `rank` VARCHAR ( 5 ), `priceFactor` DECIMAL ( 16 , 6 ) DEFAULT 1, `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`krCommercialCardGUID`))"

        // Keyed by GUID and entity together. VSearchAccounts matches on entityGUID only.
        val cFavourites =
            "CREATE TABLE IF NOT EXISTS `Favourites` ( `entityGUID` VARCHAR ( 64 ), `entity` VARCHAR ( 100 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`entityGUID`,`entity`))"

        val cDates =
            "CREATE TABLE IF NOT EXISTS `Dates` ( `date` VARCHAR ( 32 ), `year` VARCHAR ( 4 ), `month` VARCHAR ( 2 ), `day` VARCHAR ( 2 ), `quarter` VARCHAR ( 40 ), `semester` VARCHAR ( 40 ), `week` VARCHAR ( 40 ), `weekDay` VARCHAR ( 40 ), PRIMARY KEY(`date`))"

        val cCustomersReps =
            "CREATE TABLE IF NOT EXISTS `CustomersReps` ( `customerGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `relation` VARCHAR ( 50 ), PRIMARY KEY(`customerGUID`,`userGUID`))"

        // entityType defaults to 1, and VSearchAccountAddresses lists extra addresses only for
        // customers with entityType 2. Indexed on code by idx_customers.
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

        val cCountries =
            "CREATE TABLE IF NOT EXISTS `Countries` ( `countryGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `name` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`countryGUID`))"

        val cContactsReps =
            "CREATE TABLE IF NOT EXISTS `ContactsReps` ( `contactGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`contactGUID`,`userGUID`))"

        val cContactsRel =
            "CREATE TABLE IF NOT EXISTS `ContactsRel` ( `contactGUID` VARCHAR ( 64 ), `relatedEntity` VARCHAR ( 100 ), `relatedGUID` VARCHAR ( 64 ), `relationship` VARCHAR ( 100 ), `department` VARCHAR ( 100 ), `assigned` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`contactGUID`,`relatedEntity`,`relatedGUID`))"

        val cContacts =
            "CREATE TABLE IF NOT EXISTS `Contacts` ( `contactGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `title` VARCHAR ( 25 ), `firstName` VARCHAR ( 100 ), `lastName` VARCHAR ( 100 ), `description` TEXT, `image_uri` TEXT, `status` SMALLINT DEFAULT 0, `language` VARCHAR ( 4 ), `tel1` VARCHAR ( 30 ), `tel2` VARCHAR ( 30 ), `tel3` VARCHAR ( 30 ), `fax` VARCHAR ( 150 ), `email1` VARCHAR ( 150 ), `email2` VARCHAR ( 150 ), `email3` VARCHAR ( 150 ), `updatedBy` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), `localFlag` SMALLINT DEFAULT 0, `allowMarketing` SMALLINT DEFAULT 0, PRIMARY KEY(`contactGUID`))"

        // The key spans all four columns, including the TEXT value. The same key and type may
        // repeat for one record as long as the value differs, while an identical row is rejected.
        val cContactItems =
            "CREATE TABLE IF NOT EXISTS `ContactItems` ( " +
                    "`relatedGUID` VARCHAR ( 64 ), `key` VARCHAR ( 64 ), `value` TEXT, `type` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`relatedGUID`,`key`,`value`,`type`))"

        val cCategoriesPath =
            "CREATE TABLE IF NOT EXISTS `CategoriesPath` ( " +
                    "`categoryGUID` VARCHAR ( 64 ), `pathGUID` VARCHAR ( 64 ), `level` INTEGER, PRIMARY KEY(`categoryGUID`,`pathGUID`))"

        val cCategories =
            "CREATE TABLE IF NOT EXISTS `Categories` ( `categoryGUID` VARCHAR ( 64 ), `name` VARCHAR ( 100 ), `code` VARCHAR ( 64 ), `path` TEXT, `parent` VARCHAR ( 64 ), `status` SMALLINT DEFAULT 1, `sortOrder` VARCHAR ( 40 ), `level` VARCHAR ( 40 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`categoryGUID`))"

        val cCases =
            "CREATE TABLE IF NOT EXISTS `Cases` ( `GUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `subject` VARCHAR ( 100 ), `description` TEXT, `type` VARCHAR ( 64 ), `status` VARCHAR ( 64 ), `resolution` VARCHAR ( 64 ), `resolutionDescription` TEXT, `closed` SMALLINT DEFAULT 0, `customerGUID` VARCHAR ( 15 ), `customerName` VARCHAR ( 64 ), `contactGUID` VARCHAR ( 15 ), `contactName` VARCHAR ( 64 ), `reporterGUID` VARCHAR ( 15 ), `reporterName` VARCHAR ( 64 ), `createdAtUser` VARCHAR ( 32 ), `updatedAtUser` VARCHAR ( 32 ), `createdByGUID` VARCHAR ( 64 ), `updatedByGUID` VARCHAR ( 64 ), `created` VARCHAR ( 32 ), `updated` VARCHAR ( 32 ), `localFlag` SMALLINT DEFAULT 0, PRIMARY KEY(`GUID`))"

        val cCaseReps =
            "CREATE TABLE IF NOT EXISTS `CaseReps` ( `caseGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), `relation` VARCHAR ( 50 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`caseGUID`,`userGUID`))"

        val cCampaigns =
            "CREATE TABLE IF NOT EXISTS `Campaigns` ( `GUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `name` VARCHAR ( 100 ), `status` VARCHAR ( 64 ), `createdByGUID` VARCHAR ( 64 ), `createdByName` VARCHAR ( 100 ), `created` VARCHAR ( 32 ), `updatedByGUID` VARCHAR ( 64 ), `updatedByName` VARCHAR ( 100 ), `updated` VARCHAR ( 32 ), PRIMARY KEY(`GUID`))"

        val cCampaignReps =
            "CREATE TABLE IF NOT EXISTS `CampaignReps` ( " +
                    "`campaignGUID` VARCHAR ( 64 ), `userGUID` VARCHAR ( 64 ), `assigned` VARCHAR ( 32 ), " +
                    "`relation` VARCHAR ( 50 ), `dateModified` VARCHAR ( 32 ), PRIMARY KEY(`campaignGUID`,`userGUID`))"

        val cCampaignActivities =
            "CREATE TABLE IF NOT EXISTS `CampaignActivities` ( `GUID` VARCHAR ( 64 ), " +
                    "`campaignGUID` VARCHAR ( 64 ), `type` VARCHAR ( 64 ), `objective` VARCHAR ( 100 ), " +
                    "`description` TEXT, `status` VARCHAR ( 64 ), `createdByGUID` VARCHAR ( 64 ), " +
                    "`createdByName` VARCHAR ( 100 ), `created` VARCHAR ( 32 ), `updatedByGUID` VARCHAR ( 64 ), " +
                    "`updatedByName` VARCHAR ( 100 ), `updated` VARCHAR ( 32 ), `startAt` VARCHAR " +
                    "( 64 ), `endAt` VARCHAR ( 64 ), PRIMARY KEY(`GUID`))"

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

        val cBulletinTypes =
            "CREATE TABLE IF NOT EXISTS `BulletinTypes` ( `id` VARCHAR ( 64 ), `bulletinInternalID` VARCHAR ( 64 ), `bulletinGUID` VARCHAR ( 64 " +
                    "), `code` VARCHAR ( 100 ), `description` VARCHAR ( 255 ), " +
                    "`dateModified` VARCHAR ( 14 ), PRIMARY KEY(`id`))"

        val cBulletinTechs =
            "CREATE TABLE IF NOT EXISTS `BulletinTechs` ( `id` VARCHAR ( 64 ), " +
                    "`bulletinInternalID` VARCHAR ( 64 ), " +
                    "`bulletinGUID` VARCHAR ( 64 ), " +
                    "`userGUID` VARCHAR ( 64 ), " +
                    "`dateModified` VARCHAR ( 14 ), " +
                    "PRIMARY KEY(`id`))"

        val cBulletinMaterials =
            "CREATE TABLE IF NOT EXISTS `BulletinMaterials` ( `id` VARCHAR ( 64 ), `bulletinInternalID` VARCHAR ( 64 ), `bulletinGUID` VARCHAR ( 64 ), `productGUID` VARCHAR ( 64 ), `code` VARCHAR ( 64 ), `name` VARCHAR ( 200 ), `serialNumber` VARCHAR ( 45 ), `manufacturerGUID` VARCHAR ( 64 ), `manufacturer` VARCHAR ( 200 ), `categoryGUID` VARCHAR ( 64 ), `category` VARCHAR ( 200 ), `quantity` DECIMAL ( 18 , 6 ) DEFAULT 1, `isInvoice` SMALLINT DEFAULT 0, `isLoan` SMALLINT DEFAULT 0, `isFromCustomer` SMALLINT DEFAULT 0, `dateModified` VARCHAR ( 14 ), PRIMARY KEY(`id`))"

        val cBulletinHours =
            "CREATE TABLE IF NOT EXISTS `BulletinHours` ( `id` VARCHAR ( 64 ), `bulletinInternalID` VARCHAR ( 64 ), `bulletinGUID` VARCHAR ( 64 ), `repGUID` VARCHAR ( 64 ), `repInfo` TEXT, `startDate` VARCHAR ( 32 ), `endDate` VARCHAR ( 32 ), `isInvoice` SMALLINT DEFAULT 0, `distance` DECIMAL ( 16 , 4 ) DEFAULT 0, `distanceUnits` VARCHAR ( 50 ), `dateModified` VARCHAR ( 14 ), `difHours` DECIMAL ( 10 , 2 ) DEFAULT 0, `productGUID` VARCHAR ( 64 ), PRIMARY KEY(`id`))"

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

        // The views look rows up by area, section and code, which are not the key. More than one
        // match for the same triple multiplies the joined rows.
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

        val cAuditLogs =
            "CREATE TABLE IF NOT EXISTS `AuditLogs` ( " +
                    "`GUID` VARCHAR ( 64 ), " +
                    "`type` SMALLINT DEFAULT 0, " +
                    "`message` TEXT, " +
                    "`created` VARCHAR ( 32 ), " +
                    "PRIMARY KEY(`GUID`))"

        // The key includes relatedGUID and relatedEntity, so one addressGUID can be linked to
        // several records. The views match relatedEntity against the lowercase values 'account',
        // 'opportunity' and 'case'.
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

        val idxProducts =
            "CREATE INDEX IF NOT EXISTS `idx_products` ON `Products` ( `code`)"

        // The composite index also serves lookups by orderInternalID alone, since that is its
        // leading column, which is how VOrderLinesServed joins lines to headers.
        val idxOrderLines =
            "CREATE INDEX IF NOT EXISTS `idx_orderlines_id_prod` ON `OrderLines` ( `orderInternalID`, `productGUID`)"
        // KR_MatPendEnt and KR_MatDep each get an index on erpPK, which is not their primary key.
        val idxKrMatPendEnt =
            "CREATE INDEX IF NOT EXISTS `idx_matpendenterpk` ON `KR_MatPendEnt` ( " +
                    "`erpPK`" +
                    ")"
        val idxKrMatDep =
            "CREATE INDEX IF NOT EXISTS `idx_matdeperpk` ON `KR_MatDep` ( " +
                    "`erpPK`" +
                    ")"


        val idxCustomers =
            "CREATE INDEX IF NOT EXISTS `idx_customers` ON `Customers` ( `code`)"

        // Leading with productErpId, this index serves lookups by product, or by product and
        // customer together.
        val idxKrMatPendEnt2 =
            "CREATE INDEX IF NOT EXISTS `idx_customer_product_pend` ON `KR_MatPendEnt` ( " +
                    "`productErpId` ASC, `customerErpId` ASC)"
        // It serves lookups by productGUID alone or by productGUID and customerGUID together, but
        // not by customerGUID alone.
        val idxLastSales =
            "CREATE INDEX IF NOT EXISTS `idx_customer_product` ON `LastSales` ( " +
                    "`productGUID` ASC, `customerGUID` ASC)"

        // One row per task link in RelatedTo, where entityGUID is the task and
        // relatedGUID/relatedEntity name the linked record. The relatedEntity literals are
        // compared with SQLite's default case-sensitive collation, so a link stored as 'customers'
        // matches no branch. UNION ALL keeps duplicates, and every branch must return the same six
        // columns in the same order. For leads, a NULL firstName or lastName makes the whole name
        // NULL. For orders and bulletins, serverCode 125 with prefix 'PV' gives code '125PV', and
        // customerCode 'C001' with customerName 'ACME' gives name 'C001ACME', with no separator.
        // Products always get '' as name2, never NULL.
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

        // ORDER BY uses SQLite's default binary collation, so 'Zeta' sorts before 'apple'.
        val vSearchProducts =
            "CREATE VIEW VSearchProducts AS " +
                    "SELECT p.productGUID AS GUID, p.code AS code, p.name AS name, p.description AS description " +
                    "FROM Products p " +
                    "ORDER BY p.name"
        // Every rep joined with each opportunity they are linked to, so a rep linked to three
        // opportunities appears three times. VSearchOpportunities takes its owner from here
        // through relation = 'owner'.
        val vOpportunitiesFullReps = "CREATE VIEW VOpportunitiesFullReps AS " +
                "SELECT opr.opportunityGUID, opr.relation, r.* " +
                "FROM Reps r, OpportunitiesReps opr " +
                "WHERE r.userGUID = opr.userGUID"

        // Search rows for opportunities. fullSearch wraps each part in ifnull, so one missing name
        // leaves the rest searchable rather than turning the whole string NULL. The contact
        // columns come from Contacts only when contactGUID and deciderGUID both name that same
        // contact; otherwise the ifnull fallbacks use the copies stored on the opportunity.
        // contactFullName and leadFullName join first and last name with no space. The owner and
        // address joins can each match several rows, and an opportunity with two owner rows, or
        // two flagged addresses, appears twice.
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

        // Every rep joined with each case they are linked to. VSearchCases takes its owner from
        // here through relation = 'owner'.
        val vCaseFullReps = "CREATE VIEW VCaseFullReps AS " +
                "SELECT car.caseGUID, car.relation, r.* " +
                "FROM Reps r, CaseReps car " +
                "WHERE r.userGUID = car.userGUID"

        // Search rows for cases, built the same way as the opportunity view. Unlike that view,
        // contact and reporter names are joined with a space. The Contacts row is used only when
        // contactGUID and reporterGUID both equal its contactGUID; otherwise the names and GUIDs
        // fall back to the copies stored on the case.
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


        // favourite is 1 when a Favourites row has this customer's GUID and 0 otherwise. address
        // is NULL when either address or address2 is NULL. For example, 'Main St 1' and 'Floor 2'
        // give 'Main St 1 Floor 2', but 'Main St 1' and NULL give NULL. Rows with various = 1 sort
        // ahead of the rest, then by fiscalName.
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

        // The first branch returns every customer as its main address, with addressGUID NULL and
        // the description 'Main_Address'. The second branch adds Addresses rows only for customers
        // whose entityType is 2, where visiting = 1 and relatedEntity is the lowercase 'account'.
        // Both branches must keep the same 19 columns in the same order, so a new column has to be
        // added to both.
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


        // quantity is the sum of quantity2 and amount is the sum of subTotal for each group.
        // COUNT(DISTINCT documentCode) does not count NULL codes.
        val vReports = "CREATE VIEW VReports AS " +
                "SELECT SUM(quantity2) AS quantity, SUM(subTotal) AS amount, " +
                "COUNT(DISTINCT documentCode) AS numDocuments, COUNT(*) AS numLines, " +
                "year, month, productCode, productName, lastSaleGUID, " +
                "repUniqueCode, date FROM LastSales " +
                "GROUP BY year, month, productCode, lastSaleGUID, " +
                "repUniqueCode, date, documentCode"

        // Lists lines of orders with type 0 whose pending amount, quantity2 minus
        // quantityCanceled2 minus quantityServed2, is above zero. For example, 10 - 2 - 5 = 3 is
        // listed, while 10 - 4 - 6 = 0 is not. If any of the three is NULL the difference is NULL
        // and the line is left out; the column defaults of 1, 0 and 0 only avoid that when the
        // values are not set explicitly. Lines reach their header through orderInternalID =
        // OrderHeaders.id, not through the GUID.
        val vOrderLinesServed = "CREATE VIEW VOrderLinesServed AS " +
                "SELECT oh.customerGUID AS customerGUID,oh.serverCodePrefix AS orderPrefix," +
                "oh.serverCode AS orderCode,ol.code AS productCode,ol.name AS productName," +
                "ol.quantity AS quantity,ol.quantity AS quantity2,ol.quantityServed AS quantityServed," +
                "ol.quantityServed AS quantityServed2,ol.quantityCanceled AS quantityCanceled," +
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
        // CREATE INDEX fails on a table that does not exist yet, so the indexes come after all the
        // tables.
        db.execSQL(idxProducts)
        db.execSQL(idxOrderLines)
        db.execSQL(idxKrMatPendEnt)
        db.execSQL(idxKrMatDep)
        db.execSQL(idxCustomers)
        db.execSQL(idxKrMatPendEnt2)
        db.execSQL(idxLastSales)
        // These views are created without IF NOT EXISTS, so creating a view of the same name again
        // in this database raises an error unless it is dropped first.
        db.execSQL(vTasks)
        db.execSQL(vSearchProducts)
        db.execSQL(vOpportunitiesFullReps)
        // Reads VOpportunitiesFullReps, so it comes after it in this list.
        db.execSQL(vSearchOpportunities)
        db.execSQL(vCaseFullReps)
        // Reads VCaseFullReps, so it comes after it in this list.
        db.execSQL(vSearchCases)
        db.execSQL(vSearchAccounts)
        db.execSQL(vSearchAccountAddresses)
        db.execSQL(vReports)
        db.execSQL(vOrderLinesServed)

        // A fresh database goes through the same upgradeDbVersion call as an existing one, with 0
        // as the old version, so a step added there also runs on new installs. SQLiteOpenHelper
        // runs onCreate inside one transaction and records the version only after it returns. If
        // any statement above or inside upgradeDbVersion throws, all of it rolls back, the version
        // stays 0, and the next open starts again from here.
        upgradeDbVersion(db, 0, DATA_BASE_VERSION)
    }
    /**
     * Called by SQLiteOpenHelper when the file's stored version is lower than DATA_BASE_VERSION.
     * It runs inside a transaction, and the new version is recorded only if this returns. A throw
     * leaves the old version in place, so the same upgrade is retried on the next open. A stored
     * version higher than DATA_BASE_VERSION goes to onDowngrade instead, which is not overridden
     * here and throws by default.
     */
    override
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.w(
            CompanyDB::class.java.name,
            "Upgrading database from version " +
                    oldVersion + " to " +
                    newVersion + ", which will destroy all old data"
        )

        upgradeDbVersion(db, oldVersion, newVersion)


    }

}
