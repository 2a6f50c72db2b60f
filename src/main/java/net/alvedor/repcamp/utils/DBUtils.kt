package net.alvedor.repcamp.utils

import java.text.Normalizer

/**
 * Accent- and case-insensitive text search for the SQLite queries, which build their WHERE
 * clauses as text.
 */
object DBUtils {

    private val combiningMarks = Regex("\\p{Mn}+")

    /**
     * For each lower-case base letter, the Latin letters with diacritics that reduce to it in
     * either case (for 'e': éèêë…ÉÈÊË…).
     */
    private val accentedForms: Map<Char, String> by lazy {
        val forms = HashMap<Char, StringBuilder>()
        for (code in 0x00C0..0x024F) {
            val c = code.toChar()
            val base = normalizeAccents(c.toString())
            if (base.length == 1 && base[0] != c && base[0].isLetter())
                forms.getOrPut(base[0].lowercaseChar()) { StringBuilder() }.append(c)
        }
        forms.mapValues { it.value.toString() }
    }

    /**
     * Removes diacritics and keeps case: "Pérez Ñúñez" gives "Perez Nunez".
     */
    fun normalizeAccents(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(combiningMarks, "")

    /**
     * SQL condition that is true when column contains the search text, ignoring case and
     * accents on both sides: "nunez" gives `column GLOB '*[nNñÑ…][uUúÚ…][nNñÑ…][eEéÉ…][zZ…]*'`.
     * A '*' typed in the text stays a wildcard; '?' and '[' match themselves; quotes are doubled
     * for the SQL literal.
     */
    fun noAccentGLOB(column: String, normalizedSearch: String): String {
        val pattern = StringBuilder()
        for (c in normalizeAccents(normalizedSearch)) {
            when {
                c.isLetter() -> {
                    val lower = c.lowercaseChar()
                    pattern.append('[').append(lower).append(lower.uppercaseChar())
                        .append(accentedForms[lower] ?: "").append(']')
                }
                c == '?' || c == '[' -> pattern.append('[').append(c).append(']')
                c == '\'' -> pattern.append("''")
                else -> pattern.append(c)
            }
        }
        return "$column GLOB '*$pattern*'"
    }
}
