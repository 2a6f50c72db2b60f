/*
 * Signs a company in by adding it through CompanyRepository, storing a semicolon-separated key
 * string as its permissions, setting it on LoginController and calling loadPermissions. The tests
 * then ask hasPermissions and hasMobileAccess. Every change of loggedInCompany, in the tests and
 * in signOut, is followed by loadPermissions before any check.
 */
package net.alvedor.repcamp.db

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.db.repositories.CompanyRepository
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.supervis.Company
import net.alvedor.repcamp.host.AppRunner
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Date

/**
 * Access to every job goes through LoginController.hasPermissions, fed by the permission keys stored
 * for the signed-in company.
 */
@RunWith(AppRunner::class)
class PermissionGatesTest {

    /**
     * A getter, so each use reads LoginController's shared instance.
     */
    private val login get() = LoginController.sharedInstance()

    /**
     * Clearing the company and reloading keeps the permissions of one test from carrying into the
     * next.
     */
    @After
    fun signOut() {
        login.loggedInCompany = null
        login.loadPermissions()
    }

    /**
     * Keys are lower case and joined by ";", while the Permission constants are mixed case:
     * "customer_view" is expected to open Permission.customer_View.
     */
    private fun signInWith(guid: String, keys: String): Company {
        val company = Company().apply { companyUserGUID = guid; created = Date(); updated = Date() }
        CompanyRepository.add(company)
        CompanyRepository.setPermissions(guid, keys)
        login.loggedInCompany = company
        login.loadPermissions()
        return company
    }

    @Test
    fun storedKeysOpenOnlyTheirOwnJobs() {
        signInWith("perm-1", "customer_view;lead_view;task_create")

        assertTrue(login.hasPermissions(Permission.customer_View))
        assertTrue(login.hasPermissions(Permission.lead_View))
        assertTrue(login.hasPermissions(Permission.task_Create))
        assertFalse(login.hasPermissions(Permission.prospect_View))
        assertFalse(login.hasPermissions(Permission.customer_Create))
    }

    @Test
    fun ordersAndQuotesAlsoNeedTheProductViewKey() {
        signInWith("perm-2", "order_create;quote_create")
        assertFalse(login.hasPermissions(Permission.order_Create))
        assertFalse(login.hasPermissions(Permission.quote_Create))

        // Same guid with a new key string. order_create now passing shows the new keys are what
        // get loaded, and quote_create failing shows that product_view does not open quotes
        // without their own key.
        signInWith("perm-2", "order_create;product_view")
        assertTrue(login.hasPermissions(Permission.order_Create))
        assertFalse(login.hasPermissions(Permission.quote_Create))
    }

    @Test
    fun anotherCompanyLeavesNoPermissionsOfThePreviousOne() {
        signInWith("perm-3", "customer_view;order_view")
        assertTrue(login.hasPermissions(Permission.order_View))

        // A company that was never added to the repository. With no stored keys, nothing loaded
        // for the previous company is expected to remain.
        login.loggedInCompany = Company().apply { companyUserGUID = "never-stored" }
        login.loadPermissions()

        assertFalse(login.hasPermissions(Permission.order_View))
        assertFalse(login.hasPermissions(Permission.customer_View))
    }

    @Test
    fun mobileAccessNeedsItsOwnKey() {
        signInWith("perm-4", "customer_view;mobile_access")
        // Signing in perm-5 leaves perm-4 stored. hasMobileAccess is given each company as it is
        // read back from the repository, not the signed-in one.
        signInWith("perm-5", "customer_view;web_access")

        assertTrue(login.hasMobileAccess(CompanyRepository.find("perm-4")))
        assertFalse(login.hasMobileAccess(CompanyRepository.find("perm-5")))
        // A null company gives false.
        assertFalse(login.hasMobileAccess(null))
    }
}
