/*
 * Looks up sales reps for the logged-in company user and decides which reps that user may pick.
 * find and getRepFromLoggedInUser read a single rep by GUID. search pulls a filtered list from
 * RepsRepository, can fill each rep's default product and product list from ProductRepository, and
 * moves the logged-in user's own rep to the front. getMyTeam and getRepsToAssignTo are thin front
 * ends to search, and the latter maps the user's assign permissions for an entity type to a
 * RepListLevel. Every method except find reads LoginController's logged-in company with !!, so a
 * company must be logged in before they are called.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserSettings

object RepController {
    //region    Loading
    fun find(repGUID: String): Rep? {
        return RepsRepository.findByGUID(repGUID)
    }
    //endregion Loading

    //region    Search
    fun search(searchText: String? = null, level: RepListLevel, exceptGUID: String? = null, ownGUIDfirst: Boolean = true, krReps: Boolean = false, pullSATProducts: Boolean = false, languageCode: String? = null): ArrayList<Rep> {
        // Filtering by text, level, krReps and the excluded GUID happens in the repository. The
        // logged-in user's GUID is always passed as ownGUID, so a logged-in company is required
        // even when no products are loaded.
        val reps = RepsRepository.search(
            searchText,
            level,
            krReps,
            exceptGUID = exceptGUID,
            ownGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID,
        )
        // Products load in two passes per rep: user-setting values first, then the rep's own
        // records, which overwrite them when found. For example, if the settings name product X
        // and rep.defaultProductGUID resolves to Y, defaultProduct ends as Y. If the rep's GUID
        // yields no products, the restricted list from the settings stays.
        if (pullSATProducts) {
            reps.forEach { rep ->
                if (UserSettings.workOrdersDefaultProduct.invoke().isNotEmpty()) {
                    rep.defaultProduct = ProductRepository.findByProductGUID(UserSettings.workOrdersDefaultProduct.invoke(), languageCode = languageCode) // Default Product
                }
                if (!UserSettings.workOrdersDefaultProducts.invoke().isEmpty()) {
                    rep.products = ProductRepository.getProductsForRepIn(UserSettings.workOrdersDefaultProducts.invoke(), languageCode = languageCode) // restricted Products
                }
                // A rep that got products from the settings but no default takes the first of
                // them.
                if ((rep.defaultProduct == null) && rep.products.isNotEmpty()) {
                    rep.defaultProduct = rep.products.first()
                }

                // Load all products for this rep
                val repDefaultProduct = ProductRepository.findByProductGUID(
                    rep.defaultProductGUID,
                    languageCode = languageCode
                )
                // Only a found product replaces the earlier default, so an unmatched rep GUID
                // keeps the value taken from the settings.
                if (repDefaultProduct != null) {
                    rep.defaultProduct = repDefaultProduct
                }
                // An empty result keeps the restricted list from the settings rather than clearing
                // it.
                val products = ProductRepository.getProductsForRepGUID(rep.GUID, languageCode = languageCode)
                if (products.isNotEmpty()) {
                    rep.products = products
                }
                // This second fallback runs after the rep's own lookups. If neither source gave a
                // default, the first product of whichever list won is used, and a rep with no
                // products keeps defaultProduct unchanged.
                if ((rep.defaultProduct == null) && rep.products.isNotEmpty()) {
                    rep.defaultProduct = rep.products.first()
                }
            }
        }
        // Logged-in user's own rep goes first
        val ownGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
        // sortedBy is stable, so only the own rep moves. For example, [B, A(own), C] becomes [A,
        // B, C].
        val sortedReps = reps.sortedBy { if (it.GUID == ownGUID) 0 else 1 }
        // With ownGUIDfirst false, the repository's order is returned unchanged, as the same list
        // object.
        return if (ownGUIDfirst) ArrayList(sortedReps) else reps
    }
    //endregion Search

    //region    Get My Team
    // Get Team
    fun getMyTeam(): ArrayList<Rep> {
        // Relies on the search defaults: own rep first, no product loading and no exclusion.
        return search(
            searchText = null,
            level = RepListLevel.subordinates
        )
    }
    //endregion Get My Team

    //region    Helper
    // Get Rep from Logged In User
    fun getRepFromLoggedInUser(): Rep? {
        return RepsRepository.findByGUID(
            LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
        )
    }

    fun getGUIDFromLoggedInUser(): String {
        // Falls back to "" when no rep record matches the logged-in user's GUID.
        return getRepFromLoggedInUser()?.GUID ?: ""
    }

    // Determine who rep is allowed to assign this type of entity to
    fun getRepsToAssignTo(entity: Entity, exceptGUID: String? = null, krReps: Boolean = false, languageCode: String? = null): ArrayList<Rep> {
        // Each entity branch checks permissions from widest to narrowest, and the first match
        // wins. For example, a user with only lead_Assign_Subordinate gets subordinates, while
        // holding both the peer and subordinate permissions gives peersAndSubordinates. No
        // matching permission, or an entity type not listed, yields null.
        val assignTo = when (entity) {
            Entity.prospect -> {
                when {
                    LoginController.sharedInstance().hasPermissions(Permission.prospect_Assign) -> RepListLevel.all
                    LoginController.sharedInstance().hasPermissions(Permission.prospect_Assign_Peer) &&
                    LoginController.sharedInstance().hasPermissions(Permission.prospect_Assign_Subordinate) -> RepListLevel.peersAndSubordinates
                    LoginController.sharedInstance().hasPermissions(Permission.prospect_Assign_Peer)  -> RepListLevel.peers
                    LoginController.sharedInstance().hasPermissions(Permission.prospect_Assign_Subordinate) -> RepListLevel.subordinates
                    else -> null
                }
            }
            Entity.customer -> {
                when {
                    LoginController.sharedInstance().hasPermissions(Permission.customer_Assign) -> RepListLevel.all
                    LoginController.sharedInstance().hasPermissions(Permission.customer_Assign_Peer) &&
                    LoginController.sharedInstance().hasPermissions(Permission.customer_Assign_Subordinate) -> RepListLevel.peersAndSubordinates
                    LoginController.sharedInstance().hasPermissions(Permission.customer_Assign_Peer) -> RepListLevel.peers
                    LoginController.sharedInstance().hasPermissions(Permission.customer_Assign_Subordinate) -> RepListLevel.subordinates
                    else -> null
                }
            }
            Entity.lead -> {
                when {
                    LoginController.sharedInstance().hasPermissions(Permission.lead_Assign) -> RepListLevel.all
                    LoginController.sharedInstance().hasPermissions(Permission.lead_Assign_Peer) &&
                    LoginController.sharedInstance().hasPermissions(Permission.lead_Assign_Subordinate) -> RepListLevel.peersAndSubordinates
                    LoginController.sharedInstance().hasPermissions(Permission.lead_Assign_Peer) -> RepListLevel.peers
                    LoginController.sharedInstance().hasPermissions(Permission.lead_Assign_Subordinate) -> RepListLevel.subordinates
                    else -> null
                }
            }
            Entity.contact -> {
                when {
                    LoginController.sharedInstance().hasPermissions(Permission.contact_Assign) -> RepListLevel.all
                    LoginController.sharedInstance().hasPermissions(Permission.contact_Assign_Peer) &&
                    LoginController.sharedInstance().hasPermissions(Permission.contact_Assign_Subordinate) -> RepListLevel.peersAndSubordinates
                    LoginController.sharedInstance().hasPermissions(Permission.contact_Assign_Peer) -> RepListLevel.peers
                    LoginController.sharedInstance().hasPermissions(Permission.contact_Assign_Subordinate) -> RepListLevel.subordinates
                    else -> null
                }
            }
            Entity.opportunity -> {
                when {
                    LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign) -> RepListLevel.all
                    LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign_Peer) &&
                    LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign_Subordinate) -> RepListLevel.peersAndSubordinates
                    LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign_Peer) -> RepListLevel.peers
                    LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign_Subordinate) -> RepListLevel.subordinates
                    else -> null
                }
            }
            Entity.caseEntity -> {
                when {
                    LoginController.sharedInstance().hasPermissions(Permission.case_Assign) -> RepListLevel.all
                    LoginController.sharedInstance().hasPermissions(Permission.case_Assign_Peer) &&
                    LoginController.sharedInstance().hasPermissions(Permission.case_Assign_Subordinate) -> RepListLevel.peersAndSubordinates
                    LoginController.sharedInstance().hasPermissions(Permission.case_Assign_Peer) -> RepListLevel.peers
                    LoginController.sharedInstance().hasPermissions(Permission.case_Assign_Subordinate) -> RepListLevel.subordinates
                    else -> null
                }
            }
            Entity.task -> {
                when {
                    LoginController.sharedInstance().hasPermissions(Permission.task_Assign) -> RepListLevel.all
                    LoginController.sharedInstance().hasPermissions(Permission.task_Assign_Peer) &&
                    LoginController.sharedInstance().hasPermissions(Permission.task_Assign_Subordinate) -> RepListLevel.peersAndSubordinates
                    LoginController.sharedInstance().hasPermissions(Permission.task_Assign_Peer) -> RepListLevel.peers
                    LoginController.sharedInstance().hasPermissions(Permission.task_Assign_Subordinate) -> RepListLevel.subordinates
                    else -> null
                }
            }
            // Work orders skip the permission check, so every rep is listed, and only this type
            // loads products.
            Entity.workOrder -> {
                RepListLevel.all
            }
            else -> null
        }
        val loadProducts = (entity == Entity.workOrder)
        // A non-null level returns early, and search puts the own rep first because ownGUIDfirst
        // keeps its default.
        assignTo?.let {
            return search(
                level = it,
                exceptGUID = exceptGUID,
                krReps = krReps,
                pullSATProducts = loadProducts,
                languageCode = languageCode
            )
        }

        // Without an assign level the user may only assign to themselves. The list then holds just
        // their rep, or is empty when none is found.
        val arrayList = arrayListOf<Rep>()
        getRepFromLoggedInUser()?.let {
            arrayList.add(it)
        }
        return arrayList
    }
    //endregion Helper
}
