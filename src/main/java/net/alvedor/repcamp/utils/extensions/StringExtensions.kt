package net.alvedor.repcamp.utils.extensions

import android.text.Spanned
import android.util.Patterns
import androidx.core.text.HtmlCompat
import java.util.Locale
import net.alvedor.repcamp.utils.DBUtils

/**
 * Joins two texts with separator, leaving out the separator when either is empty or null:
 * ("A", "B", " | ") gives "A | B", ("A", "", " | ") gives "A" and (null, "B", " | ") gives "B".
 */
@JvmName("separateTextByOf")
fun separateTextBy(text1: String?, string: String?, separator: String): String = when {
    text1.isNullOrEmpty() -> string.orEmpty()
    string.isNullOrEmpty() -> text1
    else -> text1 + separator + string
}

fun String.separateTextBy(string: String?, separator: String): String = separateTextBy(this, string, separator)

/**
 * Each word starts upper case and goes on lower case: "MADRID centro" gives "Madrid Centro".
 */
fun String.capitalized(): String {
    val result = StringBuilder(length)
    var wordStart = true
    for (c in this) {
        result.append(if (wordStart) c.titlecaseChar() else c.lowercaseChar())
        wordStart = c.isWhitespace()
    }
    return result.toString()
}

/**
 * First letters of the first two words, upper case: "john smith" gives "JS", "Acme" gives "A".
 */
fun String.getInitials(): String =
    trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
        .joinToString("") { it.first().uppercase(Locale.getDefault()) }

@JvmName("getInitialsOf")
fun getInitials(text: String): String = text.getInitials()

/**
 * Null reads as an empty text.
 */
fun String?.asHtml(): Spanned = HtmlCompat.fromHtml(this.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)

fun String.isValidEmail(): Boolean = isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(trim()).matches()

@JvmName("isValidEmailOf")
fun isValidEmail(email: String): Boolean = email.isValidEmail()

enum class PasswordDifficulty {
    atLeastOneLowerAlphabetOneUpperAlphabetOneNumberOneSpecialCharacter
}

/**
 * At least minLength characters and what difficulty asks for. A special character is anything
 * that is not a letter, a digit or white space.
 */
fun String.isValidPassword(difficulty: PasswordDifficulty, minLength: Int): Boolean {
    if (length < minLength) return false
    return when (difficulty) {
        PasswordDifficulty.atLeastOneLowerAlphabetOneUpperAlphabetOneNumberOneSpecialCharacter ->
            any { it.isLowerCase() } && any { it.isUpperCase() } && any { it.isDigit() } &&
                    any { !it.isLetterOrDigit() && !it.isWhitespace() }
    }
}

/**
 * Removes diacritics as DBUtils does; clearStrings also trims the text and turns each run of
 * white space into one space, so typed and stored names compare alike.
 */
fun normalizeAccents(text: String, clearStrings: Boolean): String {
    val normalized = DBUtils.normalizeAccents(text)
    return if (clearStrings) normalized.trim().replace(Regex("\\s+"), " ") else normalized
}

/**
 * Same years whatever the order: ["2023", "2024"] equals ["2024", "2023"].
 */
fun ArrayList<String>.isEqual(other: ArrayList<String>): Boolean = size == other.size && sorted() == other.sorted()
