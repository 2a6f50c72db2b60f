/*
 * Lists the follow-up actions that a UserCompanyValidate result can request.
 */
package net.alvedor.repcamp.api.services

enum class UserCompanyValidateAction { alert, alertAndLogout, synchronize, forceCompleteSynchronization, manageDevices }
