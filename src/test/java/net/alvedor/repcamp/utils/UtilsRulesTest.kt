/*
 * Checks the shared formatting, search and validation helpers against fixed inputs, with a company
 * number format written into the app's shared preferences before the amounts are formatted. The
 * search test builds a throwaway in-memory table and runs the search clause's SQL fragment against
 * it. The last test relies on the app start under AppRunner having already stored settings, and
 * then calls Config.initiate again to see that it leaves a stored value alone.
 */
package net.alvedor.repcamp.utils

import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.api.services.SuspectSearchClause
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.utils.extensions.PasswordDifficulty
import net.alvedor.repcamp.utils.extensions.isValidEmail
import net.alvedor.repcamp.utils.extensions.isValidPassword
import net.alvedor.repcamp.utils.extensions.normalizeAccents
import net.alvedor.repcamp.utils.extensions.separateTextBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The rules the screens rest on: amounts in the company's number format, accent- and
 * case-insensitive search, e-mail and password checks, joined texts and the seeded settings.
 */
@RunWith(AppRunner::class)
class UtilsRulesTest {

    /**
     * Writes all five format keys at once, with currency precision fixed at 2 and quantity
     * precision at 0, which the quantity and total expectations below depend on.
     */
    private fun companyFormat(decimal: String, thousands: String, position: String) {
        AppDelegate.sharedPreferences.edit()
            .putString(UserSettings.USER_SETTINGS_DECIMAL_POINT, decimal)
            .putString(UserSettings.USER_SETTINGS_THOUSAND_POINT, thousands)
            .putString(UserSettings.USER_SETTINGS_POSITION, position)
            .putInt(UserSettings.USER_SETTINGS_CURRENCY_PRECISION, 2)
            .putInt(UserSettings.USER_SETTINGS_QUANTITY_PRECISION, 0)
            .commit()
    }

    @Test
    fun amountsFollowTheCompanySeparatorsPrecisionAndCurrencyPosition() {
        companyFormat(decimal = ",", thousands = ".", position = "R")
        // The half cent rounds up and the thousands are grouped with dots, with the symbol after
        // the number because of position "R".
        assertEquals("1.234.567,01 €", GeneralUtils.formatTotal(1234567.005, currencySymbol = "€"))
        // With quantity precision 0, -1234.5 rounds away from zero to -1235 and then takes the
        // thousands dot.
        assertEquals("-1.235", GeneralUtils.formatQuantity(-1234.5))
        // A negative amount that rounds to zero is expected without a minus sign.
        assertEquals("0,00", GeneralUtils.formatTotal(-0.004))
        // 2.675 is stored as a double just below 2.675, yet 2,68 is expected, so the rounding must
        // not work on the raw binary value; an empty symbol adds no trailing space.
        assertEquals("2,68", GeneralUtils.formatTotal(2.675, currencySymbol = ""))

        companyFormat(decimal = ".", thousands = ",", position = "L")
        assertEquals("$1,234.50", GeneralUtils.formatLineTotal(1234.5, currencySymbol = "$"))
        // With position "L" the minus sign goes before the currency symbol, and -999.994 rounds to
        // 999.99.
        assertEquals("-$999.99", GeneralUtils.formatTotal(-999.994, currencySymbol = "$"))
        // An explicit decimals = 0 overrides the stored precision of 2, and the carry from 999.6
        // to 1000 gains a thousands separator.
        assertEquals("1,000", GeneralUtils.formatTotal(999.6, decimals = 0))
    }

    @Test
    fun byteSizesUseBinaryOrDecimalSteps() {
        // By default the steps are 1024, so 1536 / 1024 gives 1.5 KiB; passing true switches to
        // steps of 1000, so 1,500,000 gives 1.5 MB.
        assertEquals("512 B", CFormatter.bytesToHumanReadable(512.0))
        assertEquals("1.5 KiB", CFormatter.bytesToHumanReadable(1536.0))
        assertEquals("1.5 MB", CFormatter.bytesToHumanReadable(1_500_000.0, true))
    }

    @Test
    fun searchIgnoresAccentsAndCaseAndKeepsQuotesInsideTheLiteral() {
        // A null path gives an in-memory database that exists only for this test.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE Suspects (name TEXT, email TEXT, companyName TEXT)")
        db.execSQL("INSERT INTO Suspects VALUES ('José Pérez', 'jp@example.com', 'Müller GmbH')")
        // The doubled quote is SQL escaping, so the stored name is O'Brien.
        db.execSQL("INSERT INTO Suspects VALUES ('Seán O''Brien', 'sob@example.com', 'Ñandú SL')")
        db.execSQL("INSERT INTO Suspects VALUES ('Ana Ruiz', NULL, NULL)")

        fun search(text: String): List<String> {
            val clause = SuspectSearchClause().apply { searchText = text }
            // The fragment is appended after WHERE 1=1, so whereQuery has to be empty or begin
            // with its own connector for the SQL to parse.
            db.rawQuery("SELECT name FROM Suspects WHERE 1=1 ${clause.whereQuery} ORDER BY name", null).use { c ->
                return generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        }

        assertEquals(listOf("José Pérez"), search("jose"))
        assertEquals(listOf("José Pérez"), search("PÉREZ"))
        assertEquals(listOf("José Pérez"), search("muller"))
        // The quote in the search text has to be escaped inside the generated literal, otherwise
        // the query fails instead of matching.
        assertEquals(listOf("Seán O'Brien"), search("o'brien"))
        // Matches through companyName, with the Ñ and ú folded to plain letters.
        assertEquals(listOf("Seán O'Brien"), search("nandu"))
        assertEquals(emptyList<String>(), search("xyz"))
        // "*" returns all three rows, including the one whose email and company are NULL.
        assertEquals(3, search("*").size)
        // clearStrings trims the ends and collapses the inner runs of spaces, besides removing the
        // accents.
        assertEquals("Nunez Perez", normalizeAccents("  Ñúñez   Pérez ", clearStrings = true))
    }

    @Test
    fun emailAndPasswordChecks() {
        assertTrue("ana.ruiz@example.com".isValidEmail())
        assertFalse("ana@".isValidEmail())
        assertFalse("ana example.com".isValidEmail())
        assertFalse("".isValidEmail())

        val rule = PasswordDifficulty.atLeastOneLowerAlphabetOneUpperAlphabetOneNumberOneSpecialCharacter
        assertTrue("Abcdef1!".isValidPassword(rule, 8))
        // Fails only on length: seven characters against a minimum of 8.
        assertFalse("Abcde1!".isValidPassword(rule, 8))
        assertFalse("abcdef1!".isValidPassword(rule, 8))
        assertFalse("ABCDEF1!".isValidPassword(rule, 8))
        assertFalse("Abcdefg!".isValidPassword(rule, 8))
        assertFalse("Abcdef12".isValidPassword(rule, 8))
        // Has a lower, an upper and a digit at length 8, but the space does not count toward the
        // special-character rule.
        assertFalse("Abcde f1".isValidPassword(rule, 8))
    }

    @Test
    fun joinedTextsDropTheSeparatorNextToAnEmptyPart() {
        assertEquals("A12 | North", separateTextBy("A12", "North", " | "))
        // An empty first part drops the separator as well, and a null second part does the same
        // below.
        assertEquals("North", separateTextBy("", "North", " | "))
        assertEquals("A12", "A12".separateTextBy(null, " | "))
        // With true the second name comes first.
        assertEquals("Acme Trading | Acme", GeneralUtils.getCompleteNameInOrder("Acme", "Acme Trading", true))
        assertEquals("Acme", GeneralUtils.getCompleteNameInOrder("Acme", "", true))
    }

    @Test
    fun startSeedsFixedSettingsAndKeepsOnesAlreadyStored() {
        val prefs = AppDelegate.sharedPreferences
        // Nothing is written before these reads, so the values must come from starting the app.
        assertTrue(prefs.getString(SharedPreferencesNames.CPANEL_URL, "")!!.startsWith("http://"))
        assertTrue(prefs.getString(SharedPreferencesNames.DEMO_USER_ONE_EMAIL, "")!!.isValidEmail())

        prefs.edit().putString(SharedPreferencesNames.CPANEL_URL, "http://127.0.0.1:9999/").commit()
        // Running initiate again must keep the address stored just before, not reseed the fixed
        // one.
        Config.initiate(AppDelegate.myContext!!)
        assertEquals("http://127.0.0.1:9999/", prefs.getString(SharedPreferencesNames.CPANEL_URL, ""))
    }
}
