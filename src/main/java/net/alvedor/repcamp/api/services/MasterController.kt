package net.alvedor.repcamp.api.services

import android.database.Cursor

import net.alvedor.repcamp.db.repositories.MasterRepository
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.Region

object MasterController {

    //region Repository functions

    /**
     * Gets the list of requested countries as cursor
     * @param search  Filter string
     * @return the cursor with filtered countries
     */
    fun getCountriesAsCursor(search: String): Cursor? {
        return MasterRepository.getCountriesAsCursor(search)
    }

    /**
     * Gets the list of countries
     * @return a list of requested countries as Array
     */
    fun getCountries() : ArrayList<Country> {
        return MasterRepository.getCountries("")
    }

    /**
     * Gets requested country by code
     * @param code  Country code
     * @return The found country if any, null otherwise
     */
    fun getCountryByCode(code: String): Country? {
        return MasterRepository.getDefaultCountry(code)
    }

    /**
     * Gets the list of requested regions as cursor
     * @param countryCode  Country code
     * @param search  Filter string
     * @return the cursor with filtered regions
     */
    fun getRegionsAsCursor(countryCode: String, search: String): Cursor? {
        return MasterRepository.getRegionsAsCursor(countryCode, search)
    }

    /**
     * Gets the list of regions
     * @return a list of requested regions as Array
     */
    fun getRegions(countryCode: String) : ArrayList<Region> {
        return MasterRepository.getRegions(countryCode, "")
    }

    /**
     * Gets requested region by code
     * @param code  Region code
     * @return The found region if any, null otherwise
     */
    fun getRegionByCode(code: String): Region? {
        return MasterRepository.getDefaultRegion(code)
    }
    //endregion
}
