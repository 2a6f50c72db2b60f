/*
 * Carries the outcome of a user-company check: message, success flag and follow-up action.
 */
package net.alvedor.repcamp.api.services

class UserCompanyValidate(var message: String = "", var success: Boolean = false, var action: UserCompanyValidateAction = UserCompanyValidateAction.alert)
