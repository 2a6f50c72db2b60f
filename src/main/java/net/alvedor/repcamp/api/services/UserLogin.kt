/*
 * Holds a login result; defaults describe a failure with an empty User, no error code and no
 * message.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.domain.supervis.RepCampAPIError
import net.alvedor.repcamp.domain.supervis.User

class UserLogin(var user: User = User(), var errorCode: RepCampAPIError? = null, var errorMessage: String = "", var success: Boolean = false)
