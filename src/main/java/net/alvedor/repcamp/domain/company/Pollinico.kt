/*
 * Named set of Double values keyed by string, where a later addValue on the same key replaces the
 * earlier value.
 */
package net.alvedor.repcamp.domain.company

class Pollinico(val code: String, val title: String) {
    /**
     * The private setter stops callers replacing the map, but they still get the same mutable map.
     */
    var values = HashMap<String, Double>()
        private set

    fun addValue(key: String, value: Double) {
        values[key] = value
    }

    fun removeValue(forKey: String) {
        values.remove(forKey)
    }

    /**
     * A null lookup means the key is absent, because the map's values are non-null.
     */
    fun existsValue(forKey: String): Boolean {
        return values[forKey] != null
    }

    fun findValue(forKey: String): Double? {
        return values[forKey]
    }
}
