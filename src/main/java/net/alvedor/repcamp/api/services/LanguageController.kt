package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.db.repositories.LanguageRepository
import net.alvedor.repcamp.domain.company.Language
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject

object LanguageController {

    //region Repository functions
    /**
     * Gets all languages
     * @param getOnlyAvailableAtCatalog   filter only available languages at catalog
     * @return a list of languages
     */
    fun getAllLanguages(getOnlyAvailableAtCatalog: Boolean): ArrayList<Language> {
        return LanguageRepository.getAllLanguages(getOnlyAvailableAtCatalog)
    }

    fun getAllLanguagesForXLForm(): ArrayList<FormRowValueObject> {
        val languages = getAllLanguages(false)
        val rows = ArrayList<FormRowValueObject>()

        for (language in languages) {
            rows.add(FormRowValueObject(language, language.name))
        }

        return rows
    }

    /**
     * Gets the list of most popular languages
     * @return a list of languages
     */
    fun getPopularLanguages(): ArrayList<Language> {
        return LanguageRepository.getPopularLanguages()
    }

    fun findByCode(code: String): Language? {
        return LanguageRepository.findByCode(code)
    }
    //endregion

}
