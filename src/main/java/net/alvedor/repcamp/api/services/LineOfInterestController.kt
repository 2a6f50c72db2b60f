package net.alvedor.repcamp.api.services

import android.database.Cursor

import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.CategoryRepository
import net.alvedor.repcamp.db.repositories.LineOfInterestRepository
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.db.repositories.ProductSearchClause
import net.alvedor.repcamp.domain.company.Category
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LineOfInterest
import net.alvedor.repcamp.domain.company.LinesOfInterestType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.DBUtils

object LineOfInterestController {

    /**
     * Creates or modifies a line of interest
     * @param lineOfInterest  lineOfInterest to modify or create non existing yet
     */
    fun addOrMod(lineOfInterest: LineOfInterest) {
        LineOfInterestRepository.addOrMod(lineOfInterest)
    }

    /**
     * Remove all lines of interest for entity
     * @param entityType Entity name (type)
     * @param entityGUID Entity GUID
     */
    fun removeAll(entityType: Entity, entityGUID: String) {
        LineOfInterestRepository.removeAll(entityType, entityGUID)
    }

    /**
     * Searches for lines of interest
     * @param entityType Entity name (type)
     * @param entityGUID Entity GUID
     * @return Cursor with filtered items
     */
    fun find(entityType: Entity, entityGUID: String) : Cursor? {
        return LineOfInterestRepository.findAll(entityType, entityGUID)
    }

    /**
     * Finds a line of interest by it's code
     * @param entityType Entity name (type)
     * @param entityGUID Entity GUID
     * @param code    Lines of interest code
     * @return The line of interest if found, null otherwise
     */
    fun findByCode(entityType: Entity, entityGUID: String, code: String): LineOfInterest? {
        return LineOfInterestRepository.findByCode(entityType, entityGUID, code)
    }

    /**
     * Finds available lines of interest with given filter
     * @param search             Search text to filter
     * @param languageCode       Language code
     * @return                   ArrayList of items
     */
    fun getAvailableLinesOfInterest(search: String, languageCode: String?) : ArrayList<LinesOfInterestItem> {
        var items : ArrayList<LinesOfInterestItem> = ArrayList()

        val type = UserSettings.linesOfInterest()
        when (type) {
            LinesOfInterestType.product -> {
                items = ProductRepository.searchAsArrayForLinesOfInterest(ProductSearchClause(search))
            }
            LinesOfInterestType.category -> {
                val cursor = CatalogController.sharedInstance().getCategoriesForLinesOfInterest(search)
                val categories = ArrayList<Category>()
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        categories.add(CategoryRepository.getValuesForLinesOfInterest(cursor, languageCode))

                        cursor.moveToNext()
                    }
                    for (cat in categories) {
                        val title = cat.nameTranslation ?: cat.name
                        items.add(LinesOfInterestItem(cat.code, title))
                    }
                }
                cursor?.close()
            }
            LinesOfInterestType.auxiliary -> {
                val accentFreeText = DBUtils.normalizeAccents(search)
                val clauses = arrayOf(
                    Clause("AND",
                            DBUtils.noAccentGLOB("code", accentFreeText) + " OR " +
                                DBUtils.noAccentGLOB("description", accentFreeText)),
                    Clause("AND", "area = 'sales'"),
                    Clause("AND", "section = 'lines_of_interest'")
                )
                val aux = AuxsRepository.get(clauses, null, null, false)
                for (t in aux) {
                    items.add(LinesOfInterestItem(t.code, t.description ))
                }
            }
            else -> {}
        }

        return items
    }
}
