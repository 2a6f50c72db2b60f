/*
 * Groups per-user settings over ParameterRepository and UserRepository. Parameters are looked up
 * by a company user GUID plus a key. The remember-password flag is stored as a RememberPwd value.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.db.repositories.ParameterRepository
import net.alvedor.repcamp.db.repositories.UserRepository
import net.alvedor.repcamp.domain.supervis.Parameter
import net.alvedor.repcamp.domain.supervis.RememberPwd

object SettingsController {

    fun modifyParameter(companyUserGUID: String, key: String, value: String) {
        //Modify and if it's null, add
        val parameter = findParameter(companyUserGUID, key)
        // Lookup-then-write upsert: an existing key is modified, otherwise a new one is added, and
        // both branches store isLocal = 1.
        if (parameter != null)
            ParameterRepository.modify(Parameter(companyUserGUID, key, value, isLocal = 1))
        else
            ParameterRepository.add(Parameter(companyUserGUID, key, value, isLocal = 1))

    }

    fun findParameter(companyUserGUID: String, key: String) : Parameter? {
        return ParameterRepository.findByKey(companyUserGUID, key)
    }

    fun shouldRememberPwd(userGUID: String) : RememberPwd {
        return UserRepository.shouldRememberPwd(userGUID)
    }

    /**
     * Maps true to RememberPwd.yes and false to RememberPwd.no, so passing only the GUID turns the
     * flag on.
     */
    fun setShouldRememberPwd(userGUID: String, value: Boolean = true) {
        return UserRepository.setShouldRememberPwd(userGUID, (if (value) RememberPwd.yes else RememberPwd.no))
    }
}
