package net.alvedor.repcamp.db

import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.supervis.Company
import net.alvedor.repcamp.host.AppRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The company database is built by onCreate plus every upgrade step from version 0, an existing file
 * is brought up by the same steps, and the user/company database opens with its tables.
 */
@RunWith(AppRunner::class)
class DatabaseBuildTest {

    /**
     * A getter rather than a stored value, so each access reads the application of the current
     * test's Robolectric environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The helper of the last opened company database. It is kept so that close() and the next
     * openCompanyDB can close it first.
     */
    private var helper: CompanyDB? = null

    /**
     * Runs after every test, a failed one included, so a database left open or a company left
     * signed in does not reach the next test.
     */
    @After
    fun close() {
        helper?.close()
        AppDelegate.db = null
        LoginController.sharedInstance().loggedInCompany = null
    }

    /**
     * The signed-in company's companyUserGUID is set before the CompanyDB is built, and the first
     * test expects the file to be named after it ("company-create" gives company-create.db).
     * Calling this again with the same guid closes the previous helper and opens the same file
     * anew, which is how the upgrade test makes its lowered version take effect.
     */
    private fun openCompanyDB(guid: String): SQLiteDatabase {
        LoginController.sharedInstance().loggedInCompany = Company().apply { companyUserGUID = guid }
        helper?.close()
        helper = CompanyDB(app)
        // writableDatabase is the call that opens the file (creating or upgrading it), so the
        // version and tables checked afterwards are the ones that open left.
        return helper!!.writableDatabase
    }

    private fun columns(db: SQLiteDatabase, table: String): Set<String> =
        db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            val names = HashSet<String>()
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")))
            names
        }

    /**
     * Views are counted together with tables, so the views checked below appear in the same set.
     */
    private fun tables(db: SQLiteDatabase): Set<String> =
        db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view')", null).use { c ->
            val names = HashSet<String>()
            while (c.moveToNext()) names.add(c.getString(0))
            names
        }

    @Test
    fun companyDatabaseIsCreatedAndUpgradedFromZeroToTheCurrentVersion() {
        val db = openCompanyDB("company-create")

        assertEquals("company-create.db", File(db.path).name)
        assertEquals(CompanyDB.DATA_BASE_VERSION, db.version)
        // Tables of onCreate, and tables and columns that only the upgrade steps add.
        val all = tables(db)
        for (t in listOf("Customers", "Tasks", "OrderHeaders", "OrderLines", "Contacts", "Notes", "TaskWorkLogs",
                "SalesDocumentOrdersLines", "VSearchAccounts", "VReports")) {
            assertTrue("missing $t", t in all)
        }
        // One column from Tasks and one from each of two sales-document line tables. If creation
        // stopped before the later steps, these checks would fail even though the tables exist.
        assertTrue("notificationID" in columns(db, "Tasks"))
        assertTrue("deliveryDate" in columns(db, "SalesDocumentOrdersLines"))
        assertTrue("auxiliary3" in columns(db, "SalesDocumentDeliveryNotesLines"))
        // The views the lists read are valid SQL over the final tables.
        db.rawQuery("SELECT * FROM VSearchAccounts", null).close()
        // Each query is closed at once: it runs only to show that SQLite accepts the view over the
        // current columns.
        db.rawQuery("SELECT * FROM VSearchProducts", null).close()
    }

    @Test
    fun anOlderCompanyDatabaseGetsTheMissingStepsOnOpen() {
        // The first open builds the file at the current version. The loop below then takes it
        // back.
        var db = openCompanyDB("company-upgrade")
        // Back to the shape of version 354: the 355 step's columns are not there yet.
        for (t in listOf("SalesDocumentQuotationsLines", "SalesDocumentOrdersLines", "SalesDocumentDeliveryNotesLines")) {
            // Both columns are dropped from all three line tables, so the reopen has to add each
            // one back for the assertions that follow.
            db.execSQL("ALTER TABLE $t DROP COLUMN deliveryDate")
            db.execSQL("ALTER TABLE $t DROP COLUMN auxiliary3")
        }
        // Lowering the stored version is what makes the next open treat the file as older and run
        // the steps above 354.
        db.version = 354
        assertFalse("deliveryDate" in columns(db, "SalesDocumentOrdersLines"))

        // Same guid, so the same file is reopened through a new helper. openCompanyDB closes the
        // previous helper first.
        db = openCompanyDB("company-upgrade")

        assertEquals(CompanyDB.DATA_BASE_VERSION, db.version)
        assertTrue("deliveryDate" in columns(db, "SalesDocumentQuotationsLines"))
        assertTrue("auxiliary3" in columns(db, "SalesDocumentOrdersLines"))
    }

    @Test
    fun destroyClearsSynchronizedDataButKeepsOrdersNotYetSent() {
        val db = openCompanyDB("company-destroy")
        // destroy is given only the guid. The test points AppDelegate.db at this connection and
        // reads the results through the same connection afterwards.
        AppDelegate.db = db
        db.execSQL("INSERT INTO Customers (customerGUID, code) VALUES ('c1', 'C1')")
        // The draft header has status 0 and the sent one has status 2. Each line points to its
        // header through orderInternalID, and the test expects the lines to share their header's
        // fate.
        db.execSQL("INSERT INTO OrderHeaders (id, status) VALUES ('draft', 0)")
        db.execSQL("INSERT INTO OrderHeaders (id, status) VALUES ('sent', 2)")
        db.execSQL("INSERT INTO OrderLines (id, orderInternalID) VALUES ('l-draft', 'draft')")
        db.execSQL("INSERT INTO OrderLines (id, orderInternalID) VALUES ('l-sent', 'sent')")

        CompanyDB.destroy("company-destroy")

        // Collects the first column of every row. generateSequence stops at the first null, which
        // comes when moveToNext returns false or when a row's value is null.
        fun ids(sql: String) = db.rawQuery(sql, null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertEquals(emptyList<String>(), ids("SELECT customerGUID FROM Customers"))
        // Only the draft header and its one line should be left, while the customer table should
        // end empty.
        assertEquals(listOf("draft"), ids("SELECT id FROM OrderHeaders"))
        assertEquals(listOf("l-draft"), ids("SELECT id FROM OrderLines"))
    }

    @Test
    fun userAndCompanyDatabaseOpensWithItsTables() {
        // This test calls no openCompanyDB. The !! fails the test if the started application left
        // supervisDBHelper null.
        val db = AppDelegate.supervisDBHelper!!.readableDatabase

        assertEquals(SupervisDB.DATA_BASE_VERSION, db.version)
        assertTrue(setOf("Users", "Companies", "Parameters").all { it in tables(db) })
        assertTrue("permissions" in columns(db, "Companies"))
        assertTrue("isLocal" in columns(db, "Parameters"))
    }
}
