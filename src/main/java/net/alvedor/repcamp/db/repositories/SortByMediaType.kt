/*
 * Each sort choice carries a ready ORDER BY fragment on description, created or extension.
 */
package net.alvedor.repcamp.db.repositories

enum class SortByMediaType(val value: String) {
    nameAsc("description ASC"),
    nameDesc("description DESC"),
    dateAsc("created ASC"),
    dateDesc("created DESC"),
    extAsc("extension ASC"),
    extDesc("extension DESC")
}
