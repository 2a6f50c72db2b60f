/*
 * Opens the local SQLite database holding users, companies and per-company parameters, and
 * migrates its schema. onCreate builds the tables in their earliest form and then replays every
 * migration from version 0. onUpgrade replays only the steps above the installed version, so new
 * and upgraded installs end with the same schema. The steps are cumulative and run in ascending
 * order, and later steps rely on columns added by earlier ones.
 */
package net.alvedor.repcamp.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.supervis.Endpoint
import java.util.Date

/**
 * The schema version passed to SQLiteOpenHelper is read from DATA_BASE_VERSION each time an
 * instance is built.
 */
class SupervisDB(context: Context) : SQLiteOpenHelper(context, "SUPERVIS.db", null, DATA_BASE_VERSION) {

    /**
     * The CREATE constants describe the first schema, not the current one, and the steps in
     * upgradeDbVersion add or rebuild the rest.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_USERS)
        db.execSQL(CREATE_TABLE_USERS_INDEX)
        db.execSQL(CREATE_TABLE_COMPANIES)
        db.execSQL(CREATE_TABLE_PARAMS)

        // Passing 0 makes every if (oldVersion < n) block run, so a fresh database takes the same
        // path as the oldest upgraded one.
        upgradeDbVersion(db, 0, DATA_BASE_VERSION)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.w(
            SupervisDB::class.java.name,
            "Upgrading database from version $oldVersion to $newVersion, which update the tables"
        )
        upgradeDbVersion(db, oldVersion, newVersion)
    }

    /**
     * A block runs when the installed version is below its threshold. An upgrade from 22 to 33
     * runs the blocks for thresholds 23 up to 33 in order and skips the rest; newVersion is never
     * read.
     */
    private fun upgradeDbVersion(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Later steps reference these columns; for example, the version 26 rebuild reads repErpId.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE Companies ADD imageUri TEXT")
            db.execSQL("ALTER TABLE Companies ADD logoUri TEXT")
            db.execSQL("ALTER TABLE Companies ADD lastSelection SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Companies ADD repErpId VARCHAR(40)")
        }
        if (oldVersion < 3) {
            db.execSQL(CREATE_TABLE_USERS_INDEX)

            db.execSQL("UPDATE Companies SET serverDateLastSync='', serverImageDateLastSync='', dateModified=''")

            db.execSQL("ALTER TABLE Companies ADD permissions TEXT")

            db.execSQL("UPDATE Companies SET serverDateLastSync='', serverImageDateLastSync='', dateModified=''")

            db.execSQL("ALTER TABLE Parameters ADD longValue TEXT")
            db.execSQL("ALTER TABLE Parameters ADD isLocal SMALLINT DEFAULT 0")
            // Parameters is dropped and created again in its original shape, so the two columns
            // just added and any stored rows do not survive this step.
            db.execSQL("DROP TABLE IF EXISTS Parameters")
            db.execSQL(CREATE_TABLE_PARAMS)

            db.execSQL("ALTER TABLE Companies ADD repAlias VARCHAR(100)")
            db.execSQL("ALTER TABLE Companies ADD shouldDeleteAllData SMALLINT DEFAULT 0")

            // This step finishes with the sync dates blank and dateModified set to the current
            // time.
            db.execSQL(
                "UPDATE Companies SET serverDateLastSync='', serverImageDateLastSync='', dateModified=?",
                arrayOf<String>(Date().dateToString())
            )

            db.execSQL("ALTER TABLE Users ADD dateModified VARCHAR(32)")
        }
        if (oldVersion < 4) {
            // Recreate Parameters with (companyUserGUID, key) as primary key
            db.execSQL("DROP TABLE IF EXISTS Parameters")
            // Existing Parameters rows are dropped here too, and the composite key lets each
            // company user hold one value per key.
            db.execSQL("CREATE TABLE IF NOT EXISTS Parameters (companyUserGUID VARCHAR(64),key VARCHAR(32),value VARCHAR(50),longValue TEXT,isLocal SMALLINT DEFAULT 0,dateModified VARCHAR (14),PRIMARY KEY (companyUserGUID,key))")
        }
        if (oldVersion < 22) {
            // Update the key VARCHAR(32) to VARCHAR(50)
            db.execSQL("CREATE TABLE IF NOT EXISTS Parameters_tmp (companyUserGUID VARCHAR(64),key VARCHAR(32),value VARCHAR(50),longValue TEXT,isLocal SMALLINT DEFAULT 0,dateModified VARCHAR (14),PRIMARY KEY (companyUserGUID,key))")
            // SELECT * copies columns by position, so Parameters_tmp and both Parameters
            // definitions must list their columns in the same order.
            db.execSQL("INSERT INTO Parameters_tmp SELECT * FROM Parameters")
            db.execSQL("DROP TABLE IF EXISTS Parameters")
            db.execSQL("CREATE TABLE IF NOT EXISTS Parameters (companyUserGUID VARCHAR(64),key VARCHAR(50),value VARCHAR(50),longValue TEXT,isLocal SMALLINT DEFAULT 0,dateModified VARCHAR (14),PRIMARY KEY (companyUserGUID,key))")
            db.execSQL("INSERT INTO Parameters SELECT * FROM Parameters_tmp")
            db.execSQL("DROP TABLE IF EXISTS Parameters_tmp")

            // The version 23 step fills these new Users columns for existing rows.
            db.execSQL("ALTER TABLE Users ADD endpointType SMALLINT DEFAULT 0")
            db.execSQL("ALTER TABLE Users ADD endpointName VARCHAR(250)")
            db.execSQL("ALTER TABLE Users ADD endpointWeb VARCHAR(250)")
            db.execSQL("ALTER TABLE Users ADD endpointAPI VARCHAR(250)")
            db.execSQL("ALTER TABLE Users ADD rememberPwd SMALLINT DEFAULT 0")

            db.execSQL(
                "UPDATE Companies SET serverDateLastSync='', serverImageDateLastSync='', dateModified=?",
                arrayOf<String>(Date().dateToString())
            )
        }
        if (oldVersion < 23) {
            // Every Users row receives the values of a new default Endpoint, rememberPwd set to 1,
            // and the current time as dateModified.
            val endpoint = Endpoint()

            db.execSQL(
                "UPDATE Users SET endpointType=?, endpointName=?, endpointWeb=?, endpointAPI=?, rememberPwd=?, dateModified=?",
                arrayOf<Any?>(endpoint.type.type, endpoint.name, endpoint.web, endpoint.api, 1, Date().dateToString())
            )
        }
        if (oldVersion < 24) {
            // Force a synchronization to be done on all Companies
            db.execSQL(
                "UPDATE Companies SET serverDateLastSync='', dateModified=?",
                arrayOf<String>(Date().dateToString(DateFormat.RFC3339Format.format))
            )
        }
        if (oldVersion < 25) {
            // Force a synchronization to be done on all Companies
            db.execSQL(
                "UPDATE Companies SET serverDateLastSync='', dateModified=?",
                arrayOf<String>(Date().dateToString(DateFormat.RFC3339Format.format))
            )
        }
        if (oldVersion < 26) {
            // Companies is rebuilt by rename, create and copy. The copy stores the old repErpId
            // values under erpId, and contractPlan, which is not in the new column list, stays
            // behind in Companies_orig and is dropped with it.
            db.execSQL("ALTER TABLE Companies RENAME TO Companies_orig")
            db.execSQL("CREATE TABLE Companies (companyUserGUID VARCHAR(64), companyGUID VARCHAR(64), companyCover VARCHAR(100), dataBaseVersion VARCHAR(10), userGUID VARCHAR(64), deviceGUID VARCHAR(64), contractGUID VARCHAR(64), name VARCHAR(100), code VARCHAR(64), created VARCHAR(32), updated VARCHAR(32), status SMALLINT DEFAULT 1, field TEXT, flag SMALLINT DEFAULT 0, serverDateLastSync VARCHAR(64), serverImageDateLastSync VARCHAR(64), dateModified VARCHAR(32), imageUri TEXT, logoUri TEXT, companyLogo VARCHAR(100), lastSelection SMALLINT DEFAULT 0, erpId VARCHAR(40), permissions TEXT, repAlias VARCHAR(100), shouldDeleteAllData SMALLINT DEFAULT 0, PRIMARY KEY (companyUserGUID))")
            db.execSQL("INSERT INTO Companies(companyUserGUID, companyGUID, companyCover, dataBaseVersion, userGUID, deviceGUID, contractGUID, name, code, created, updated, status, field, flag, serverDateLastSync, serverImageDateLastSync, dateModified, imageUri, logoUri, companyLogo, lastSelection, erpId, permissions, repAlias, shouldDeleteAllData) SELECT companyUserGUID, companyGUID, companyCover, dataBaseVersion, userGUID, deviceGUID, contractGUID, name, code, created, updated, status, field, flag, serverDateLastSync, serverImageDateLastSync, dateModified, imageUri, logoUri, companyLogo, lastSelection, repErpId, permissions, repAlias, shouldDeleteAllData FROM Companies_orig;")
            db.execSQL("DROP TABLE IF EXISTS Companies_orig")
        }
        if (oldVersion < 27) {
            // The column is added after the rebuild, so it starts empty for every company.
            db.execSQL("ALTER TABLE Companies ADD repCode VARCHAR(40)")
        }
        // Each DELETE removes the key for every companyUserGUID, and deleting a key that is not
        // stored has no effect.
        if (oldVersion < 30) {
            db.execSQL(
                "DELETE FROM Parameters WHERE key=?",
                arrayOf<String>("Settings_Catalog_Image_Mode")
            )
            db.execSQL(
                "DELETE FROM Parameters WHERE key=?",
                arrayOf<String>("Show_if_account_has_notes")
            )
            db.execSQL(
                "DELETE FROM Parameters WHERE key=?",
                arrayOf<String>("Show_account_statistics_tendency")
            )
            db.execSQL(
                "DELETE FROM Parameters WHERE key=?",
                arrayOf<String>("bar_code_scanner_target_vc_after_scan")
            )
            db.execSQL(
                "DELETE FROM Parameters WHERE key=?",
                arrayOf<String>("catalog_should_hide_parent_item")
            )
            db.execSQL(
                "DELETE FROM Parameters WHERE key=?",
                arrayOf<String>("catalog_should_show_featured_items_by_default")
            )
            db.execSQL(
                "DELETE FROM Parameters WHERE key=?",
                arrayOf<String>("Settings_Catalog_Detail")
            )
        }
        if (oldVersion < 31) {
            // Force a synchronization to be done on all Companies
            db.execSQL(
                "UPDATE Companies SET serverDateLastSync='', dateModified=?",
                arrayOf<String>(Date().dateToString())
            )
        }
        if (oldVersion < 32) {
            // Existing companies get 0 from the column default.
            db.execSQL("ALTER TABLE Companies ADD isIntegratedWithOffice SMALLINT DEFAULT 0")
        }
        if (oldVersion < 33) {
            // Blanks the stored password of every user and marks the rows as modified with an RFC
            // 3339 timestamp, the same format the version 24 and 25 steps use.
            db.execSQL(
                "UPDATE Users SET password='', dateModified=?",
                arrayOf<String>(Date().dateToString(DateFormat.RFC3339Format.format))
            )
        }
    }

    companion object {

        /**
         * This is the Users table at version 1; the endpoint, rememberPwd and dateModified columns
         * come from later steps.
         */
        private const val CREATE_TABLE_USERS =
            "CREATE TABLE IF NOT EXISTS Users (userGUID VARCHAR(64),userImage VARCHAR(100),firstName VARCHAR(100),lastName VARCHAR(150),email VARCHAR(150),country VARCHAR(100),password VARCHAR(250),isBlocked SMALLINT DEFAULT 0,created VARCHAR(32),updated VARCHAR(32),PRIMARY KEY (userGUID))"

        /**
         * It runs in onCreate and again in the version 3 step, and IF NOT EXISTS makes the second
         * run a no-op on a fresh install.
         */
        private const val CREATE_TABLE_USERS_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS idx_users ON Users (userGUID)"

        /**
         * This is the original Companies layout, which still has contractPlan and lacks the
         * columns added by later steps.
         */
        private const val CREATE_TABLE_COMPANIES =
            "CREATE TABLE IF NOT EXISTS Companies (companyUserGUID VARCHAR(64),companyGUID VARCHAR(64),companyCover VARCHAR(100),dataBaseVersion VARCHAR(10),userGUID VARCHAR(64),deviceGUID VARCHAR(64),contractGUID VARCHAR(64),contractPlan VARCHAR(64),name VARCHAR(100),code VARCHAR(64),created VARCHAR(32),updated VARCHAR(32),status SMALLINT DEFAULT 1,field TEXT,dateModified VARCHAR(32),companyLogo VARCHAR(100),flag SMALLINT DEFAULT 0,serverDateLastSync VARCHAR(64),serverImageDateLastSync VARCHAR(64),PRIMARY KEY (companyUserGUID))"

        /**
         * This is the original Parameters layout with a numeric id; the version 3 step recreates
         * it from this constant, and the version 4 step replaces it with a composite-key table.
         */
        private const val CREATE_TABLE_PARAMS =
            "CREATE TABLE IF NOT EXISTS Parameters (id INTEGER PRIMARY KEY, companyUserGUID VARCHAR(64),key VARCHAR(32),value VARCHAR(50),dateModified VARCHAR (14))"

        /**
         * This matches the last block in upgradeDbVersion (oldVersion < 33). Raising it without
         * adding a new block makes onUpgrade run but change nothing.
         */
        var DATA_BASE_VERSION = 33
    }
}
