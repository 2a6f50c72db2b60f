/*
 * Serves as the single entry point between account screens and the local database: it searches,
 * creates, edits and marks accounts for removal, and reads their addresses, contacts, assigned
 * users, sales documents, debts and auxiliary lookup tables through the repositories. Writes stamp
 * the account with modification dates, the logged-in rep and a LocalFlag, and marks go through
 * repository needsToBeRemovedFromServer calls, which keeps local changes visible to whatever sends
 * them to the server. Search calls pass through prepareAccountSearchClause, which rewrites the
 * caller's clause from the requested AccountType and the user's permissions. The remaining methods
 * build SectionPastilla blocks for the account detail screen from the account fields, UserSettings
 * flags and LoginController permissions. All of this lives in the companion object, so callers use
 * it statically, while sharedInstance gives one shared object that carries only the current search
 * filter.
 */
package net.alvedor.repcamp.api.services

import android.database.Cursor
import java.util.Date
import java.util.UUID
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.AccountMasterRepository
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.AddressRepository
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.BillOfExchangeRepository
import net.alvedor.repcamp.db.repositories.BillOfExchangeSearchClause
import net.alvedor.repcamp.db.repositories.ContactItemRepository
import net.alvedor.repcamp.db.repositories.ContactRepository
import net.alvedor.repcamp.db.repositories.CostCenterRepository
import net.alvedor.repcamp.db.repositories.DeliveryNoteFilteredObject
import net.alvedor.repcamp.db.repositories.FavouritesRepository
import net.alvedor.repcamp.db.repositories.MasterRepository
import net.alvedor.repcamp.db.repositories.OrderLineRepository
import net.alvedor.repcamp.db.repositories.PaymentMethodRepository
import net.alvedor.repcamp.db.repositories.PriceListRepository
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.db.repositories.SalesDocumentLinesRepository
import net.alvedor.repcamp.db.repositories.SoldItemsGroupBy
import net.alvedor.repcamp.db.repositories.TaxesRepository
import net.alvedor.repcamp.db.repositories.UserRelationRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRDueDeliveryRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRMatDepositoRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRMatPendienteEntregaRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRPaymentsCollectedRepository
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentRepository
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.BOETotals
import net.alvedor.repcamp.domain.company.BillOfExchange
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactItemType
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.ContactRelatedEntity
import net.alvedor.repcamp.domain.company.CostCenter
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.KRMatDeposito
import net.alvedor.repcamp.domain.company.KRMatPendienteEntrega
import net.alvedor.repcamp.domain.company.KRPaymentsCollected
import net.alvedor.repcamp.domain.company.KRPaymentsCollectedReport
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.PackHour
import net.alvedor.repcamp.domain.company.PaymentMethod
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SalesDocument
import net.alvedor.repcamp.domain.company.SalesDocumentsLine
import net.alvedor.repcamp.domain.company.SocialType
import net.alvedor.repcamp.domain.company.Tax
import net.alvedor.repcamp.domain.company.UserRelation
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.pastilles.DetailAction
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.PastillaAction
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * The class body holds only the search filter. Every account operation is a companion function and
 * is called without an instance, e.g. AccountController.find(guid).
 */
class AccountController {


    /**
     * Per-instance search state. Callers that go through sharedInstance all read and change the
     * same clause, so a change made on one screen is seen by the next caller.
     */
    var filter: AccountSearchClause = AccountSearchClause()


    companion object {


        // Created on the first sharedInstance call and kept for the life of the process.
        private var instance: AccountController? = null;
        // Lazily builds the single instance on first use and returns that same object afterwards,
        // so the filter it carries is shared by every caller of this method.
        fun sharedInstance(): AccountController {
            if (instance == null) {
                instance = AccountController();
            }
            return instance!!;
        }

        //GENERAL
        // Find an account by GUID, filling in its distributor child accounts.
        fun find(accountGUID: String) : Account? {

            val account = AccountRepository.findByGUID(accountGUID);
            if (account != null) {
                // No limit is passed, so every distributor child of the account is loaded each
                // time an account is found, including the lookups that only need the main address,
                // such as getAccountAddresses.
                account.distributorChilds = getDistributorChildAccounts(accountGUID);
            }
            return account;
        }

        fun findItemByGUID(accountGUID: String) : AccountItem? {
            return AccountRepository.findItemByGUID(accountGUID);
        }

        fun findItemByCode(code: String) : AccountItem? {
            return AccountRepository.findItemByCode(code);
        }

        // The entity types, favourite and recent flags of the search clause are overwritten from the type and the user's permissions.
        fun searchItems(
                accountSearchClause: AccountSearchClause,
                type: AccountType? = null,
                shouldRetrieveCustomersForAction: Boolean = true,
                shouldRetrieveProspectsForAction: Boolean = true
        ): Cursor? {

            // The clause object passed in is changed in place before it reaches the repository, so
            // a caller that keeps it will afterwards see the new entityTypes, favourite and recent
            // values.
            return AccountRepository.searchViewCursor(this.prepareAccountSearchClause(accountSearchClause, type, shouldRetrieveCustomersForAction, shouldRetrieveProspectsForAction));
        }

        fun searchItemsArray(

                accountSearchClause: AccountSearchClause,
                type: AccountType? = null,
                shouldRetrieveCustomersForAction: Boolean = true,
                shouldRetrieveProspectsForAction: Boolean = true,
                skip: Int?,
                take: Int?

        ): ArrayList<AccountItem> {

            // Prepares the clause the same way as searchItems but returns a list. skip and take
            // are handed straight to the repository, and null for either is forwarded unchanged.
            return AccountRepository.searchView(
                prepareAccountSearchClause(accountSearchClause, type, shouldRetrieveCustomersForAction, shouldRetrieveProspectsForAction),
                skip,
                take
            );
        }


        fun getRelatedAccountsCursor(contactGUID: String, entityTypes: Array<String> = arrayOf()): Cursor? {
            // With the default empty array the repository receives no entity types. Otherwise each
            // string is one entity type to match for accounts related to the contact.
            return AccountRepository.getRelatedAccountsCursor(contactGUID, entityTypes);
        }

        fun searchViewForEntityList(
                searchText: String,
                accountType: AccountType
        ) : Cursor? {
            return AccountRepository.searchViewForEntityList(searchText, accountType);
        }


        fun searchAroundMe(accountSearchClause: AccountSearchClause, geoPoint: GeoPoint?, distanceInKm: Double) : ArrayList<AroundMeItem> {

            // Unlike searchItems and countAccounts, the clause is not run through
            // prepareAccountSearchClause, so its entityTypes, favourite and recent values are
            // exactly what the caller set.
            return AccountRepository.searchAroundMe(accountSearchClause, geoPoint, distanceInKm)
        }

        fun countAccounts(accountSearchClause: AccountSearchClause = AccountSearchClause(), type: AccountType? = null) : Int {

            // The customer and prospect retrieval flags keep their default of true, so the count
            // follows the same permission rules as a searchItems call with default arguments.
            return AccountRepository.count(
                prepareAccountSearchClause(
                    entity = accountSearchClause,
                    accountType = type
                )
            )
        }

        // Example: with accountType favourites and both view permissions, favourite becomes true,
        // recent false, and entityTypes holds the customer and prospect intValue strings. With
        // accountType customer, entityTypes holds only the customer value, whatever the
        // permissions.
        private fun prepareAccountSearchClause(
                entity: AccountSearchClause,
                accountType: AccountType?,
                shouldRetrieveCustomersForAction: Boolean = true,
                shouldRetrieveProspectsForAction: Boolean = true
            ): AccountSearchClause {

            // Reset first, so types left by an earlier search on a reused clause never mix with
            // the ones added below.
            entity.entityTypes = arrayOf()
            entity.favourite = accountType == AccountType.favourites
            entity.recent = accountType == AccountType.recents

            // A null type means all accounts. Favourites and recents are also mixed lists, so the
            // allowed types come from permissions and the caller's flags. If the user lacks both
            // permissions, or both flags are false, entityTypes stays empty.
            if (accountType == null || accountType == AccountType.favourites || accountType == AccountType.recents) {
                if (LoginController.sharedInstance().hasPermissions(Permission.customer_View) && shouldRetrieveCustomersForAction) {
                    entity.entityTypes = entity.entityTypes + AccountType.customer.intValue.toString()
                }

                if (LoginController.sharedInstance().hasPermissions(Permission.prospect_View) && shouldRetrieveProspectsForAction) {
                    entity.entityTypes = entity.entityTypes + AccountType.prospect.intValue.toString()
                }
            }
            else if (accountType == AccountType.customer) {
                // An explicit customer or prospect type sets its single entity type without
                // checking permissions or the should-retrieve flags. Any other AccountType leaves
                // entityTypes empty.
                entity.entityTypes = arrayOf(AccountType.customer.intValue.toString())
            }
            else if (accountType == AccountType.prospect) {
                entity.entityTypes = arrayOf(AccountType.prospect.intValue.toString())
            }

            return entity;
        }

        //CRUD
        fun create(account: Account, reps: ArrayList<String>): String {

            // A fresh random GUID always replaces whatever GUID the caller put on the account, and
            // that new GUID is what create returns.
            val guid = UUID.randomUUID().toString();
            account.GUID = guid;

            // Status, creation date and creator are set here and overwrite the caller's values.
            account.status = 1;
            account.created = Date();
            // With no rep linked to the logged-in user, the creator is stored as an empty string
            // rather than null.
            val creator = RepController.getRepFromLoggedInUser()?.GUID ?: ""
            account.createdByGUID = creator
            // Marks the record as created locally, and update preserves this mark until the
            // account is stored some other way.
            account.localFlag = LocalFlag.created;

            // The account row is stored before the rep assignments below are written against its
            // GUID.
            this.saveAccount(account);

            // Each rep GUID is checked against the current assignments first, so a rep already
            // linked to the account is not assigned a second time.
            for (rep in reps) {
                if (!this.isUserAssignedToAccount(account.GUID, rep)) {
                    AccountRepository.assignUserToAccount(account.GUID, rep)
                }

            }

            return account.GUID;
        }

        fun update(account: Account): String {

            // A record still flagged as created keeps that flag, so an account not yet sent stays
            // a creation rather than turning into a modification. Any other flag becomes modified.
            account.localFlag = if (account.localFlag == LocalFlag.created) LocalFlag.created else LocalFlag.modified;
            this.saveAccount(account);

            return account.GUID;
        }

        fun remove(account: Account) {
            // Only asks the repository to mark the account for removal from the server. Nothing
            // else is changed here.
            AccountRepository.needsToBeRemovedFromServer(account.GUID)
        }

        // Shared by create and update. It stamps the update dates and updater, then stores the
        // account and rebuilds its social contact items.
        private fun saveAccount(account: Account) {

            account.updated = Date();
            // As with the creator in create, the updater is an empty string when no rep is found
            // for the logged-in user.
            val updater = RepController.getRepFromLoggedInUser()?.GUID ?: ""
            account.updatedByGUID = updater
            account.dateModified = Date();

            AccountRepository.addOrMod(account);

            // All contact items stored under the account GUID are removed before the loop re-adds
            // them, so the stored set matches socialInfo exactly. An empty socialInfo leaves the
            // account with none.
            ContactItemRepository.remove(account.GUID);

            // Each social entry is written with its own type and value, and with the Social
            // contact item kind.
            for (contactItem in account.socialInfo) {

                ContactItemRepository.addOrMod(
                        account.GUID,
                        contactItem.type,
                        contactItem.value,
                        ContactItemType.Social.value
                    );
            }
        }

        fun updateLastOpened(accountGUID: String) {
            AccountRepository.updateDateLastOpened(accountGUID)
        }

        //RESPS
        fun assignUserToAccount(account: Account, userGUID: String) {

            // The account is saved again only when an assignment is actually added, which
            // refreshes its dates and moves its flag to modified unless it is still created.
            if (!this.isUserAssignedToAccount(account.GUID, userGUID)) {
                AccountRepository.assignUserToAccount(account.GUID, userGUID)
                this.update(account);
            }
        }

        fun unAssignUserToAccount(account: Account, userGUID: String) {
            // Unlike assignment, this always saves the account, even when the user was not
            // assigned.
            AccountRepository.unAssignUserToAccount(account.GUID, userGUID)
            this.update(account);
        }

        // Same as assignUserToAccount but stores a relation string with the link. With isEditing
        // false the assignment is written but the account's flag and dates are left untouched.
        fun kr_assignRepToAccount(account: Account, userGUID: String, relation: String, isEditing: Boolean = true) {
            if(!this.isUserAssignedToAccount(account.GUID, userGUID)) {
                AccountRepository.kr_assignRepToAccount(account.GUID, userGUID, relation)
                if(isEditing)
                    this.update(account);
            }
        }
        fun kr_unAssignRepToAccount(account: Account, userGUID: String) {
            // Removal needs no relation handling, so it is the plain unassign, which also saves
            // the account.
            unAssignUserToAccount(account, userGUID)
        }

        //DISTRIBUTORS
        fun getDistributorChildAccounts(GUID: String, limit: Int? = null): ArrayList<AccountItem> {
            return AccountRepository.getDistributorChilds(GUID, limit);
        }

        fun getDistributorChildCursor(GUID: String, limit: Int? = null): Cursor? {
            return AccountRepository.getDistributorChildsCursor(GUID, limit)
        }

        fun getDistributors(): ArrayList<AccountItem> {
            return AccountRepository.getDistributors();
        }

        fun getAssignedUsersToAccount(
                accountGUID: String,
                withRelationOnly: Boolean? = null,
                take: Int? = null
        ): ArrayList<Rep>{

            // The repository result is returned untouched when withRelationOnly is null and
            // filtered in memory otherwise. take is applied before filtering, so a filtered list
            // can hold fewer than take reps.
            val primitiveResult = RepsRepository.getAssignedToAccount(accountGUID, take)
            val result : ArrayList<Rep>

            // Example: reps with relations "owner", "" and "backup" give two reps for true, one
            // for false and all three for null.
            if(withRelationOnly != null){
                if(withRelationOnly){
                    result = ArrayList(primitiveResult.filter{
                        it.relation.isNotEmpty()
                    })
                }else{
                    result = ArrayList(primitiveResult.filter{
                        it.relation.isEmpty()
                    })
                }
            }else{
                result = primitiveResult

            }

            return result;
        }

        fun isUserAssignedToAccount(GUID: String, userGUID: String): Boolean {
            return RepsRepository.isUserAssignedToAccount(GUID, userGUID)
        }

        //CONTACTS
        fun getAccountContacts(searchText: String = "", GUID: String, accountType: AccountType) : Cursor? {

            // Any account type other than customer is looked up as a prospect contact relation.
            val entity = if (accountType == AccountType.customer) ContactRelatedEntity.customer else ContactRelatedEntity.prospect;
            return ContactRepository.getContactsFrom(searchText, entity, GUID);
        }

        fun getAccountContactsArray(GUID: String, accountType: AccountType, pull: Boolean = false): ArrayList<Contact>{

            val entity = if (accountType == AccountType.customer) ContactRelatedEntity.customer else ContactRelatedEntity.prospect;
            // pull is passed through to the repository, and the default is false.
            return ContactRepository.getContactsArrayFrom(entity, GUID, pull);
        }
        fun getAccountContactsArray(searchText: String, GUID: String, accountType: AccountType, skip: Int? = null, take: Int? = null): ArrayList<ContactListItem>{

            val entity = if (accountType == AccountType.customer) ContactRelatedEntity.customer else ContactRelatedEntity.prospect;
            // This overload returns list items instead of full contacts and forwards search text
            // and paging to the repository.
            return ContactRepository.getContactsArrayFrom(searchText, entity, GUID, skip = skip, take = take);
        }

        //FAVOURITES
        fun isAccountFavourite(accountGUID: String): Boolean {

            // Favourites are kept per entity kind, so the account GUID is always paired with
            // Entity.account in these three calls.
            return FavouritesRepository.isFavourite(accountGUID, Entity.account);
        }

        fun setAccountAsFavourite(accountGUID: String) {

            FavouritesRepository.addORModFavourite(accountGUID, Entity.account);
        }

        fun removeAccountAsFavourite(accountGUID: String) {

            FavouritesRepository.deleteFavourite(accountGUID, Entity.account);
        }

        //USER RELATIONS
        fun getUserRelationsMap(onlyReps: Boolean = false): HashMap<String, String> {

            // Relations are read for the "account" scope; onlyReps is forwarded to the repository.
            return UserRelationRepository.getUserRelationsMap("account", onlyReps)
        }

        fun getUserRelations(onlyReps: Boolean = false): ArrayList<UserRelation> {

            return UserRelationRepository.getUserRelations("account", onlyReps)
        }

        //PACKS
        fun getHoursPack(accountGUID: String) : ArrayList<PackHour> {
            return AccountRepository.getHoursPack(accountGUID);
        }

        fun findPackHoursByCode(accountGUID: String, code: String) : PackHour? {

            // The first argument names the column to match, "code" here and "GUID" in the method
            // below, and both lookups are restricted to the given account.
            return AccountRepository.findPackHoursBy("code", code, accountGUID);
        }

        fun findPackHoursByGUID(accountGUID: String, GUID: String) : PackHour? {

            return AccountRepository.findPackHoursBy("GUID", GUID, accountGUID);
        }

        //ADDRESSES
        fun createAddress(accountGUID: String, address: Address) {

            // As with accounts, the address always gets a new GUID and is tied to the given
            // account, whatever relation values the caller set.
            val guid = UUID.randomUUID().toString();
            address.GUID = guid
            address.relatedGUID = accountGUID
            address.relatedEntity = AddressRelatedEntity.account
            address.localFlag = LocalFlag.created

            this.saveAddress(address);
        }

        fun updateAddress(address: Address) {

            // Same flag rule as account update: a created address keeps created, anything else
            // becomes modified.
            address.localFlag = if (address.localFlag == LocalFlag.created) LocalFlag.created else LocalFlag.modified
            this.saveAddress(address);
        }

        fun removeAddress(address: Address) {

            // Like account removal, this only marks the address for removal from the server.
            AddressRepository.needsToBeRemovedFromServer(address.GUID)
        }

        private fun saveAddress(address: Address) {

            // Every address write goes through here, so dateModified is always refreshed before
            // storing.
            address.dateModified = Date();
            AddressRepository.addOrModAddress(address);
        }

        fun getAccountAddressByGUID(accountGUID: String, addressGUID: String) : Address? {

            return AddressRepository.findByGUID(addressGUID, accountGUID, AddressRelatedEntity.account)
        }

        fun getAccountAddressByCode(accountGUID: String, addressCode: String) : Address? {

            return AddressRepository.findByCode(addressCode, accountGUID, AddressRelatedEntity.account)
        }

        fun getAccountShippingAddress(account: Account) : Address? {

            // A non-empty shipping code is looked up among the account's stored addresses. If that
            // code matches no address the result is null and the main address is not used. Only an
            // empty code falls back to the main address.
            if (account.addressShippingCode.length > 0) {
                return getAccountAddressByCode(account.GUID, account.addressShippingCode) ?: null
            }

            return account.getMainAddress()
        }
        fun getAccountBillingAddress(account: Account) : Address? {

            // Same rule as the shipping address, using the billing code.
            if (account.addressBillingCode.length > 0) {
                return getAccountAddressByCode(account.GUID, account.addressBillingCode) ?: null
            }

            return account.getMainAddress();
        }

        fun getAssignedToAccountCursor(accountGUID: String): Cursor?{
            return RepsRepository.getAssignedToAccountCursor(accountGUID)
        }

        fun getAccountAddresses(accountGUID: String, includingMainAddress: Boolean = false): ArrayList<Address> {
            // When requested, the main address built from the account is put at index 0, ahead of
            // the stored addresses. If the account is not found, only the stored addresses are
            // returned.
            val array = AddressRepository.get(accountGUID, AddressRelatedEntity.account)
            if (includingMainAddress) {
                val account = find(accountGUID)
                if (account != null) {
                    array.add(0, account.getMainAddress())
                }
            }
            return array;
        }

        //GPS
        fun updateLatitudeLongitude(GUID: String, lat: Double, lon: Double) {

            AccountRepository.updateLocation(GUID, lat, lon)
        }

        //DOCUMENTS
        fun findDocumentByGUID(GUID: String) : SalesDocument? {
            return SalesDocumentRepository.findByGUID(GUID)
        }

        fun findDocumentByCode(code: String) :SalesDocument? {
            return SalesDocumentRepository.findByCode(code)
        }

        fun searchSalesDocuments(
                documentType: SalesDocumentType,
                searchFor: String? = null,
                accountGUID: String? = null,
                opportunityCode: String? = null,
                skip: Int? = null,
                take: Int? = null
                ): ArrayList<SalesDocument> {

            return SalesDocumentRepository.search(
                    documentType,
                    searchFor ?: null,
                    accountGUID ?: null,
                    opportunityCode ?: null,
                    skip = skip,
                    take = take
                )
        }

        fun searchSalesDocumentLines(
                documentType: SalesDocumentType,
                documentCode: String,
                searchFor: String? = null,
                excludeCommentLines: Boolean = false
        ): ArrayList<SalesDocumentsLine> {
            // Lines of one document, found by its code and type. The account argument is passed as
            // null, so the search is not narrowed by account.
            return SalesDocumentLinesRepository.search(
                documentType,
                    searchFor,
                    null,
                    documentCode,
                    excludeCommentLines = excludeCommentLines
                )
        }

        fun searchSalesDocumentLines(
                accountGUID: String,
                searchFor: String? = null,
                excludeCommentLines: Boolean = false,
                skip: Int? = null,
                take: Int? = null
        ): ArrayList<SalesDocumentsLine> {
            // This overload always searches delivery note lines, narrowed to one account.
            return SalesDocumentLinesRepository.search(
                    SalesDocumentType.deliveryNote,
                    searchFor,
                    accountGUID,
                    excludeCommentLines = excludeCommentLines,
                    skip = skip,
                    take = take
                )
        }

        fun searchDeliveryNoteFiltered(
                filter: SoldItemsGroupBy,
                accountGUID: String,
                searchFor: String? = null,
                skip: Int? = null,
                take: Int? = null
        ) : ArrayList<DeliveryNoteFilteredObject>{
            return SalesDocumentLinesRepository.searchDeliveryNoteFiltered(filter, searchFor, accountGUID, skip, take)
        }

        fun searchDeliveryNoteLinesFiltered(
                filter: SoldItemsGroupBy,
                accountGUID: String,
                filterFieldValue: String,
                searchFor: String? = null,
                excludeCommentLines: Boolean = false,
                skip: Int? = null,
                take: Int? = null
        ) : ArrayList<SalesDocumentsLine> {
            return SalesDocumentLinesRepository.searchDeliveryNoteLinesFiltered(
                filter,
                accountGUID,
                filterFieldValue,
                searchFor,
                excludeCommentLines,
                skip,
                take
            )
        }

        fun searchLastSales(date: Date, searchText: String, repGUID: String? = null): Cursor? {

            // A null repGUID is forwarded as is to the repository.
            return SalesDocumentLinesRepository.searchLastSalesCursor(date, searchText, repGUID);
        }

        fun findSale(searchText: String, documentCode: String, accountGUID: String) : ArrayList<SalesDocumentsLine>{

            return SalesDocumentLinesRepository.findSale(searchText, documentCode, accountGUID);
        }

        fun pendingToDeliverToServe(searchText: String, accountGUID: String? = null) : ArrayList<OrderLine> {

            // The alvedor integration reads from its own due-delivery repository. Other
            // integrations read order lines from a cursor, first row to last.
            if (UserSettings.integrationType() == IntegrationType.alvedor) {
                return KRDueDeliveryRepository.toServe(searchText, accountGUID);
            }


            val result = ArrayList<OrderLine>();
            // The cursor is read from the first row to the last, each row mapped to an OrderLine.
            // An empty cursor gives an empty list.
            val cursor = OrderLineRepository.toServe(searchText, accountGUID)!!;

            if (cursor.moveToFirst()) {
                while ( !cursor.isAfterLast() ) {

                    val item = OrderLineRepository.getValues(cursor);
                    result.add(item)
                    cursor.moveToNext()
                }
            }
            // Closed once all rows are copied, so only the list leaves this method.
            cursor.close();

            return result
        }

        fun pendingToDeliverToServeCustomers(searchText: String): ArrayList<AccountItem> {

            // Same integration split as pendingToDeliverToServe, here returning customers instead
            // of order lines.
            if (UserSettings.integrationType() == IntegrationType.alvedor) {
                return KRDueDeliveryRepository.toServeCustomers(searchText);
            }

            val result = ArrayList<AccountItem>();
            val cursor = OrderLineRepository.toServeCustomers(searchText)!!;

            if (cursor.moveToFirst()) {
                while ( !cursor.isAfterLast() ) {

                    // Rows come from the order line query, but each is mapped with the account
                    // item reader, so that query must return account item columns.
                    val item = AccountRepository.getValuesForAccountItem(cursor);
                    result.add(item)
                    cursor.moveToNext()
                }
            }
            cursor.close();

            return result
        }

        fun pendingToDeliverToServeCustomersCursor(searchText: String): Cursor? {

            if (UserSettings.integrationType() == IntegrationType.alvedor) {
                // The cursor is returned open in both branches, and the caller is responsible for
                // closing it.
                return KRDueDeliveryRepository.toServeCustomersCursor(searchText);
            }

            return OrderLineRepository.toServeCustomers(searchText)
        }

        fun getCustomersWithNoSales(date: Date, searchText: String = "", repGUID: String? = null): ArrayList<AccountItem> {

            return AccountRepository.getCustomersWithNoSales(date, searchText, repGUID);
        }

        fun getCustomersWithNoSalesCursor(date: Date, searchText: String = "", repGUID: String? = null): Cursor? {

            return AccountRepository.getCustomersWithNoSalesCursor(date, searchText, repGUID);
        }

        fun searchViewWithBOE(searchClause: AccountSearchClause): Cursor? {

            return AccountRepository.searchViewWithBOECursor(searchClause)
        }


        fun getDebt(accountGUID: String, filter: BOETotals = BOETotals.all): Double {

            // The filter defaults to all, and the repository computes the debt for that filter.
            return BillOfExchangeRepository.getAccountDebt(accountGUID, filter);
        }

        fun canCollect(accountGUID: String): Boolean {

            // The repository returns a number, and any value above zero means the account can
            // collect.
            return BillOfExchangeRepository.canCollect(accountGUID) > 0;
        }

        fun getTelephones(GUID: String) : ArrayList<String> {

            return AccountRepository.getTelephones(GUID);
        }

        fun getPriceListsCursor(): Cursor? {
            // Price lists are owned by CartController, and account screens reuse its shared
            // instance.
            return CartController.sharedInstance().getPriceListsCursor()
        }

        fun getElegiblePriceLists() : ArrayList<PriceList> {
            return CartController.sharedInstance().getEligiblePriceLists()
        }

        fun getPaymentMethods() : ArrayList<PaymentMethod> {
            // An empty clause array and an empty ordering string are passed, so no conditions or
            // ordering are added here.
            return PaymentMethodRepository.get(arrayOf(), "");
        }

        fun getPaymentMethodsCursor(): Cursor? {
            return PaymentMethodRepository.getCursor(arrayOf(), "");
        }

        fun findPaymentMethodByCode(code: String): PaymentMethod? {
            return PaymentMethodRepository.findByCode(code)
        }

        fun getActivities(showHidden: Boolean = false): ArrayList<Aux> {
            // Activities are auxiliary rows with section activitycode in the customer area. Hidden
            // ones are included only when showHidden is true.
            return AuxsRepository.get(arrayOf(
                    Clause("AND", "section = 'activitycode'"),
                    Clause("AND", "area = 'customer'")
                ), showHidden = showHidden);
        }

        fun getDefaultActivities() : Aux? {
            // The configured default activity code is tried first. If no activity has that code,
            // the repository default is used.
            return AuxsRepository.find("customer", "activitycode", UserSettings.defaultActivityCode())
                    ?: AuxsRepository.getDefaultAux("customer", "activitycode");
        }

        fun findActivity(code: String) : Aux? {
            return AuxsRepository.find("customer", "activitycode", code);
        }

        fun getCategories(showHidden: Boolean = false): ArrayList<Aux> {
            // Categories are auxiliary rows with section category in the account area.
            return AuxsRepository.get(arrayOf(
                    Clause("AND", "section = 'category'"),
                    Clause("AND", "area = 'account'")
                ), showHidden = showHidden);
        }

        fun getDefaultCategories() : Aux? {

            // Same fallback as activities: first the configured category code, then the repository
            // default.
            return AuxsRepository.find("account", "category", UserSettings.defaultCategoryCode())
                    ?: AuxsRepository.getDefaultAux("account", "category");
        }

        fun findCategory(code: String) : Aux? {
            return AuxsRepository.find("account", "category", code);
        }

        fun getZones(searchText: String = "") : ArrayList<Aux> {
            // Quotes are doubled so the text stays inside the SQL literals
            val escapedSearchText = searchText.replace("'", "''")
            // Example: searching a'b becomes a''b inside both LIKE patterns. An empty search text
            // gives LIKE '%%' and so does not narrow the zone list.
            return AuxsRepository.get(arrayOf(
                    Clause("AND", "section = 'zone'"),
                    Clause("AND", "area = 'account'"),
                    Clause("AND", "(code LIKE '%$escapedSearchText%' OR description LIKE '%$escapedSearchText%')")
                ), showHidden = false);
        }

        fun getDefaultZone() : Aux? {
            // First the configured zone, then the repository default zone.
            return AuxsRepository.find("account", "zone", UserSettings.defaultZone())
                    ?: AuxsRepository.getDefaultAux("account", "zone");
        }

        fun getDepartments() : ArrayList<Aux> {
            // Departments belong to the contact area rather than the account area, and hidden ones
            // are never returned.
            return AuxsRepository.get(arrayOf(
                    Clause("AND", "section = 'department'"),
                    Clause("AND", "area = 'contact'")
                ), showHidden = false);
        }

        fun findDepartment(code: String) : Aux? {
            return AuxsRepository.find("contact", "department", code);
        }

        fun getKrCost() : ArrayList<Aux> {
            // Reads the krcost auxiliary rows from the sales area, excluding hidden ones.
            return AuxsRepository.get(arrayOf(
                    Clause("AND", "section = 'krcost'"),
                    Clause("AND", "area = 'sales'")
                ), showHidden = false);
        }

        fun getCostCenters(customerGUID: String? = null) : ArrayList<CostCenter> {
            // customerGUID defaults to null and is forwarded as is to the repository.
            return CostCenterRepository.get(customerGUID);
        }

        fun findCostCenterByCode(code: String) : CostCenter? {
            return CostCenterRepository.findByCode(code);
        }

        fun getDefaultCountry() : Country? {
            return MasterRepository.getDefaultCountry()
        }

        fun getDefaultRegion() : Region? {
            return MasterRepository.getDefaultRegion()
        }

        fun findZone(code: String) : Aux? {
            return AuxsRepository.find("account", "zone", code)
        }

        fun getPriceListByCode(code: String) : PriceList? {
            return PriceListRepository.findByCode(code)
        }

        fun getTaxes() : ArrayList<Tax> {
            // Taxes are listed without conditions and ordered by their type column.
            return TaxesRepository.get(arrayOf(), "type ASC")
        }

        fun searchDepositMaterial(
            searchText: String,
            customerCode: String,
        ) : ArrayList<KRMatDeposito> {
            return KRMatDepositoRepository.search(searchText, customerCode);
        }

        fun searchInvoicedMatDueDelivery(searchText: String, customerCode: String, skip: Int?, take: Int?) : ArrayList<KRMatPendienteEntrega> {
            // The repository returns every match and paging is done in memory afterwards.
            val list = KRMatPendienteEntregaRepository.search(searchText, customerCode)
            // Example: 25 rows with skip 10 and take 10 give rows 11 to 20. A null skip starts at
            // the first row, a null take keeps the rest, and a skip past the end gives an empty
            // list.
            val paged = list.drop(skip ?: 0).let { if (take != null) it.take(take) else it }
            return ArrayList(paged)
        }

        fun findInvoicedProductDueDelivery(customerCode: String, productCode: String) : ArrayList<Product> {
            val list = ArrayList<Product>();
            // Each pending row is turned into its product through the row's productErpId. The
            // non-null assertion requires that product to exist in the product table.
            KRMatPendienteEntregaRepository.find(customerCode, productCode).forEach{
                val product = ProductRepository.findByCode(it.productErpId)!!
                list.add(product);
            }
            return list;
        }

        fun getMatDepSumTotalPrices(customerErpId: String) : Double {
            return KRMatDepositoRepository.getMatDepSumTotalPrices(customerErpId)
        }

        fun searchBillsOfExchange(searchClause: BillOfExchangeSearchClause ) : Cursor?{
            return BillOfExchangeRepository.search(searchClause)
        }

        fun getNonCollected(accountGUID: String) : Cursor? {
            return BillOfExchangeRepository.getNonCollected(accountGUID)
        }

        fun getPreviousCollectionsfor(accountGUID: String) : ArrayList<KRPaymentsCollectedReport> {
            return KRPaymentsCollectedRepository.getReport(accountGUID)
        }

        fun removePreviousCollectionsfor(stamp: String){
            return KRPaymentsCollectedRepository.removeByStamp(stamp)
        }

        fun addCollection(
            accountGUID: String,
            accountCode: String,
            boe: BillOfExchange? = null,
            amountCollectedFromBill: Double,
            collectionAmount: Double,
            collectionDate: Date,
            collectionMethod: String,
            isBestreta: Int,
            collectionObs: String,
            stamp: String
        ) {
            // The bill fields are copied from boe when one is given. For a collection with no
            // bill, text fields become empty, dates null and numbers zero.
            val collection = KRPaymentsCollected()
            collection.accountGUID = accountGUID
            collection.accountCode = accountCode
            collection.code = boe?.code ?: ""
            collection.invoice = boe?.invoice ?: ""
            collection.billDate = boe?.invoiceDate ?: null
            collection.billDueDate = boe?.dueDate ?: null
            collection.billAmount = boe?.amount ?: 0.0;
            collection.isRejected = boe?.isRejected ?: 0
            collection.remitted = boe?.remitted ?: 0
            collection.grouped = boe?.grouped ?: 0
            collection.krDocPago = boe?.krDocPago ?: ""
            collection.krCanCollect = boe?.krCanCollect ?: 0
            collection.amountCollected = amountCollectedFromBill
            collection.collectionAmount = collectionAmount
            collection.collectionDate = collectionDate
            collection.collectionMethod = collectionMethod
            collection.isBestreta = isBestreta
            collection.collectionObs = collectionObs
            collection.stamp = stamp

            print("TODO: LOG THAT!")

            // The record is stored whether or not a bill was given.
            KRPaymentsCollectedRepository.addOrMod(collection)

        }

        //PASTILLAS
        fun getMainSection(account: Account) : SectionPastilla {

            // Builds the header of the account detail screen from the names, code, VAT, status and
            // favourite state, with two buttons shown only when debt or notes exist.
            val section = SectionPastilla(title = "");
            section.type = SectionPastillaType.main;

            var titleName = account.fiscalName;
            var subtitleName = account.commercialName;
            var subtitleLabel: String = AppDelegate.res.getString(R.string.Trade_Name);

            // By default the fiscal name is the title and the trade name the subtitle. When the
            // trade name predominates, the two names and the subtitle label swap.
            if (UserSettings.predominatesTradeName()) {
                titleName = account.commercialName;
                subtitleName = account.fiscalName;
                subtitleLabel = AppDelegate.res.getString(R.string.Fiscal_Name);
            }

            val isFavourite = this.isAccountFavourite(account.GUID)
            // getDebt times -1 below zero means the debt is positive: 120.5 gives -120.5 and shows
            // the button, while 0 or -30 do not. The user must also be allowed to see bills of
            // exchange, and the account must be a customer.
            val hasDebt: Boolean = (this.getDebt(account.GUID) * -1 < 0 && LoginController.sharedInstance().hasPermissions(Permission.customer_BOE_View) && account.entityType == AccountType.customer);
            // The notes button needs existing notes, the setting that shows notes on the detail
            // screen, and the note view permission that matches the account's type. Accounts of
            // other types never show it.
            val hasNotes: Boolean = ((NoteController.hasNotes(account.GUID, NoteRelatedEntity.account)) && (UserSettings.showAccountsNotesAtDetail()) &&
                (
                    (account.entityType == AccountType.customer && LoginController.sharedInstance().hasPermissions(Permission.customer_Note_View))
                    ||
                    (account.entityType == AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Note_View))
                )
            )

            // The first button opens bills of exchange in red and the second shows notes in
            // yellow. The heart icon is filled and red when isFavourite is true and outlined
            // otherwise.
            section.configForMainSection(
                AppDelegate.res.getString(R.string.Name).uppercase(),
                titleName,
                subtitleLabel.uppercase(),
                subtitleName,
                AppDelegate.res.getString(R.string.Code) + ": ",
                account.code,
                AppDelegate.res.getString(R.string.VAT) + ": ",
                account.vat,
                null,
                account.status,
                false,
                isFavourite,
                iconOnImage = Icons.heartFilled.drawable,
                iconOnColor = R.color.dynamicRed,
                iconOffImage = Icons.heart.drawable,
                iconOffColor = R.color.fontColor,
                showFirstButton = hasDebt,
                showSecondButton = hasNotes,
                firstButtonTitle = AppDelegate.res.getString(R.string.Bills_of_exchange).capitalized(),
                secondButtonTitle = AppDelegate.res.getString(R.string.Has_notes).capitalized(),
                firstButtonColor = R.color.dynamicRed,
                secondButtonColor = R.color.dynamicYellow
            );

            return section;
        }

        fun getActionsSection() : SectionPastilla {

            // The four actions are fixed and do not depend on the account: call, email, contacts
            // and navigation, in that order.
            val section = SectionPastilla(title = "")
            section.type = SectionPastillaType.actions
            section.firstAction = DetailAction(R.drawable.phone_icon, AppDelegate.res.getString(R.string.Call))
            section.secondAction = DetailAction(R.drawable.send_email_icon, AppDelegate.res.getString(R.string.Email))
            section.thirdAction = DetailAction(R.drawable.address_book_icon, AppDelegate.res.getString(R.string.Contacts))
            section.fourthAction = DetailAction(R.drawable.navigation_icon, AppDelegate.res.getString(R.string.Take_me))

            return section
        }

        fun getRelatedAccounts(account: Account): SectionPastilla? {

            // When the relations circuit is off, no section is built and the caller gets null.
            if (!UserSettings.isAccountRelationsCircuitEnabled()) {
                return null
            }

            val section = SectionPastilla()
            section.title = AppDelegate.res.getString(R.string.Related_accounts).uppercase()
            section.type = SectionPastillaType.info2

            // The management account is first looked up among account items by code. If none is
            // found, the account master table is searched, but only for a non-empty code.
            if (UserSettings.isAccountManagementEnabled()) {

                //MANAGEMENT ACCOUNT!
                val managementItem = findItemByCode(account.managementAccountCode)
                if (managementItem != null) {

                    // When the management account is a different account, the pastilla carries its
                    // GUID and the primary color so it can open that account. When it is the
                    // account itself, a plain pastilla with the name is added and no GUID is set.
                    if (managementItem.code != account.code) {

                        val pastilla = Pastilla()
                        pastilla.accountGUID = managementItem.GUID
                        pastilla.title = AppDelegate.res.getString(R.string.Management_account).uppercase()
                        pastilla.message = managementItem.mainName
                        pastilla.textColor = R.color.colorPrimary
                        pastilla.action = PastillaAction.account

                        section.pastillas.add(pastilla)
                    } else {
                        section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Management_account).uppercase(), message = managementItem.mainName, action = PastillaAction.account))
                    }
                } else {
                    // A master record found by code only gives a name. No GUID is set, so this
                    // pastilla does not point at a specific account.
                    if (account.managementAccountCode.isNotEmpty()) {
                        val managementAccount = AccountMasterRepository.findByCode(account.managementAccountCode)
                        if (managementAccount != null) {
                            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Management_account).uppercase(), message = managementAccount.mainName, action = PastillaAction.account))
                        }
                    }
                }
            }

            // The billing account follows exactly the same lookup and pastilla rules as the
            // management account.
            if (UserSettings.isAccountBillingEnabled()) {

                val billingItem: AccountItem? = findItemByCode(account.billingAccountCode)
                if (billingItem != null) {

                    if (billingItem.code != account.code) {

                        val pastilla = Pastilla()
                        pastilla.accountGUID = billingItem.GUID
                        pastilla.title = AppDelegate.res.getString(R.string.Billing_account).uppercase()
                        pastilla.message = billingItem.mainName
                        pastilla.textColor = R.color.colorPrimary
                        pastilla.action = PastillaAction.account

                        section.pastillas.add(pastilla)
                    } else {
                        section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Billing_account).uppercase(), message = billingItem.mainName, action = PastillaAction.account))
                    }
                } else {
                    if (account.billingAccountCode.isNotEmpty()) {
                        val billingAccount = AccountMasterRepository.findByCode(account.billingAccountCode)
                        if (billingAccount != null) {
                            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Billing_account).uppercase(), message = billingAccount.mainName, action = PastillaAction.account))
                        }
                    }
                }
            }

            // An enabled section that found neither account is still dropped, so the caller must
            // handle null here too.
            if (section.pastillas.size != 0) {
                return section
            }

            return null
        }

        fun getContactSection(acc: Account): SectionPastilla {

            val section = SectionPastilla()
            section.type = SectionPastillaType.info
            section.title = AppDelegate.res.getString(R.string.Main_information).uppercase()
            // The marketing line is shown only when the gdpr setting is off. An allowMarketing of
            // 0 reads No and any other value reads Yes.
            if (!UserSettings.gdpr()) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Allow_marketing).uppercase(), message = if (acc.allowMarketing == 0) AppDelegate.res.getString(R.string.No) else AppDelegate.res.getString(R.string.Yes)))
            }
            for (item in acc.socialInfo) {
                // Only non-empty website entries are listed here, and the type is compared
                // exactly. getSocialInfoPastilla compares it ignoring case.
                if (item.value.isNotEmpty() && item.type == SocialType.Website.value)
                    section.pastillas.add(Pastilla(title = item.type, message = item.value, textColor = R.color.colorPrimary, action = PastillaAction.website))

            }

            // The language code is trimmed before lookup. Without a known language, the name comes
            // from a string resource named after the code, or the raw code when there is no such
            // resource.
            val language = LanguageController.findByCode(acc.language.trim())
            if (language != null) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Language), message = language.name))
            } else {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Language), message = AppDelegate.res.stringFromResourcesByName(acc.language.trim()) ?: acc.language))
            }

            // Activity, category and zone are shown only when their code matches an auxiliary row.
            // An unknown or empty code adds nothing.
            val activity = AuxsRepository.find("customer", "activitycode", acc.activityCode)
            if (activity != null) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Activity).uppercase(), message = activity.description))
            }

            val category = AuxsRepository.find("account", "category", acc.categoryCode)
            if (category != null) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Category).uppercase(), message = category.description))
            }

            val zone = AuxsRepository.find("account", "zone", acc.zone)
            if (zone != null) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Zone).uppercase(), message = zone.description))
            }

            // Distributor details need the distributors permission. An account that is not a
            // distributor shows its distributor, linked when the account is found and as the bare
            // code otherwise. A distributor shows Yes, and any other isDistributor value shows
            // nothing.
            if (LoginController.sharedInstance().hasPermissions(Permission.M_Customer_Distributors)) {
                if (acc.isDistributor == 0 && acc.distributorCode.isNotEmpty()) {

                    val distributorAccount = AccountRepository.findByCode(acc.distributorCode);
                    if (distributorAccount != null) {
                        val pastilla = Pastilla(null, "isAccount", title = AppDelegate.res.getString(R.string.Distributor).uppercase(), message = distributorAccount.mainName, textColor = R.color.colorPrimary, action = PastillaAction.account)
                        pastilla.accountGUID = distributorAccount.GUID
                        section.pastillas.add(pastilla)
                    } else {
                        section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Distributor).uppercase(), message = acc.distributorCode))
                    }
                } else if (acc.isDistributor == 1) {
                    section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Distributor).uppercase(), message = AppDelegate.res.getString(R.string.Yes)))
                }
            }

            return section
        }

        fun getAccountContatDetailsSection(account: Account): SectionPastilla {

            val section = SectionPastilla()
            section.type = SectionPastillaType.info2
            section.title = AppDelegate.res.getString(R.string.Contact_details).uppercase()

            // Each phone and email line is added only when its field is non-empty. Only the main
            // phone and main email fall back to the Main label when their configured label name is
            // empty.
            if (account.tel1.isNotEmpty()) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Phone).uppercase() + " " + (if (UserSettings.customerPhoneMainLabelName().uppercase().isEmpty()) AppDelegate.res.getString(R.string.Main).uppercase() else UserSettings.customerPhoneMainLabelName().uppercase()), message = account.tel1, action = PastillaAction.call, textColor = R.color.colorPrimary))
            }

            if (account.tel2.isNotEmpty()) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Phone).uppercase() + " " + UserSettings.customerPhone2LabelName().uppercase(), message = account.tel2, action = PastillaAction.call, textColor = R.color.colorPrimary))
            }

            if (account.tel3.isNotEmpty()) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Phone).uppercase() + " " + UserSettings.customerPhone3LabelName().uppercase(), message = account.tel3, action = PastillaAction.call, textColor = R.color.colorPrimary))
            }

            // The fax is shown but has action none, unlike phones and emails, which can be tapped
            // to call or write.
            if (account.fax.isNotEmpty()) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Fax).uppercase(), message = account.fax, action = PastillaAction.none))
            }

            if (account.email.isNotEmpty()) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Email).uppercase() + " " + (if (UserSettings.customerEmailMainLabelName().uppercase().isEmpty()) AppDelegate.res.getString(R.string.Main).uppercase() else UserSettings.customerEmailMainLabelName().uppercase()), message = account.email, action = PastillaAction.email, textColor = R.color.colorPrimary))
            }
            if (account.email2.isNotEmpty()) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Email).uppercase() + " " + UserSettings.customerEmail2LabelName().uppercase(), message = account.email2, action = PastillaAction.email, textColor = R.color.colorPrimary))
            }

            if (account.email3.isNotEmpty()) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Email).uppercase() + " " + UserSettings.customerEmail3LabelName().uppercase(), message = account.email3, action = PastillaAction.email, textColor = R.color.colorPrimary))
            }

            return section
        }



        // Lists the accounts whose distributor is this account, each linked by GUID. limit goes to
        // the repository, so the section can hold fewer children than exist.
        fun getDistributorAccountsChilds(acc: Account, limit: Int? = null): SectionPastilla? {

            val section = SectionPastilla()
            section.type = SectionPastillaType.accounts
            section.shouldShowMoreBtt = true
            section.title = AppDelegate.res.getString(R.string.Accounts_of_this_distributor).uppercase()

            val distributorChildsAccounts = getDistributorChildAccounts(acc.GUID, limit)

            for (distributorChildAccount in distributorChildsAccounts) {
                val pastilla = Pastilla(null, "isAccount", title = distributorChildAccount.title, message = distributorChildAccount.subtitle, action = PastillaAction.account, textColor = R.color.colorPrimary)
                pastilla.accountGUID = distributorChildAccount.GUID
                section.pastillas.add(pastilla)
            }

            // No children means no section, and the caller must handle null.
            if (section.pastillas.isEmpty()) {
                return null
            }

            return section
        }

        ///Address
        ///Finds main address
        fun getAddressSection(acc: Account) : SectionPastilla {

            // The main address comes from the account's own fields, not from the stored address
            // rows.
            val mainAddressPastillas: ArrayList<Pastilla> = this.getMainAddress(acc)

            val sectionAddress = SectionPastilla()
            sectionAddress.type = SectionPastillaType.info2
            sectionAddress.title = AppDelegate.res.getString(R.string.Main_Address).uppercase()
            sectionAddress.pastillas = mainAddressPastillas

            return sectionAddress
        }

        ///Assigned users
        fun getAssignedUsersSection(acc: Account, take: Int? = null): SectionPastilla {

            // take limits the users shown, while the relation map is read for all users so every
            // shown user can be labelled.
            return SectionPastilla(
                type = SectionPastillaType.user,
                title = AppDelegate.res.getString(R.string.Assigned_users).uppercase(),
                shouldShowMoreBtt = true,
                users = getAssignedUsersToAccount(acc.GUID, take = take),
                usersRelations = getUserRelationsMap(false)
            )
        }

        ///Trade info
        ///-price list
        ///-payment method
        ///-special discount
        ///-cash discount and category (Alvedor integration)
        ///-cost center
        ///-activity
        ///-iban
        ///-swift
        ///-equalization tax and VAT exemption
         fun getTradeInformationSection(acc: Account): SectionPastilla {

            val sectionTrade = SectionPastilla()
            sectionTrade.type = SectionPastillaType.info2
            sectionTrade.title = AppDelegate.res.getString(R.string.Trade_information).uppercase()
            // Each trade line comes from getTradeInfo, and most lines are added even when the
            // value is empty.
            sectionTrade.pastillas = this.getTradeInfo(acc)

            return sectionTrade
        }

        ///Risk info, only for Customer
        ///-Granted and Debt
        ///-Only in case there is a risk value over 0
         fun getRiskSection(acc: Account): SectionPastilla {

            val sectionDebt = SectionPastilla()
            sectionDebt.type = SectionPastillaType.info
            sectionDebt.title = AppDelegate.res.getString(R.string.Risk_information)
            sectionDebt.pastillas = this.getRiskInfo(acc)

            // Non-customers and accounts without a positive risk get a single placeholder line, so
            // the section is never empty.
            if (sectionDebt.pastillas.isEmpty()) {
                sectionDebt.pastillas.add(
                    Pastilla(title = "", message = AppDelegate.res.getString(R.string.There_is_no_risk_info))
                )
            }

            return sectionDebt
        }

        ///Social information
         fun getSocialSection(acc: Account) : SectionPastilla {

            val socialPastillas: ArrayList<Pastilla> = this.getSocialInfoPastilla(acc)

            val sectionSocial = SectionPastilla()
            sectionSocial.type = SectionPastillaType.info2
            sectionSocial.title = AppDelegate.res.getString(R.string.Social_information).uppercase()
            sectionSocial.pastillas = socialPastillas

            return sectionSocial
        }

        //Description
         fun getDescriptionSection(acc: Account): SectionPastilla {

            val sectionDescription = SectionPastilla()
            sectionDescription.type = SectionPastillaType.description
            sectionDescription.shouldShowMoreBtt = true
            sectionDescription.title = AppDelegate.res.getString(R.string.Comment).uppercase()
            // One pastilla is always added, even when the description is empty.
            sectionDescription.pastillas.add(
                Pastilla(title = "", message = acc.description)
            )

            return sectionDescription
        }

        fun getRelatedContactsSection(acc: Account, take: Int? = null): SectionPastilla {

            // All contacts are read first and take is applied in memory. Example: 12 contacts with
            // take 3 keep the first three, and null keeps all 12.
            val contacts = getAccountContactsArray(acc.GUID, acc.entityType).let{when(take){
                    null -> it
                    else -> ArrayList(it.take(take))
                }

            }

            return SectionPastilla(
                type = SectionPastillaType.contact,
                title = AppDelegate.res.getString(R.string.Contacts).uppercase(),
                shouldShowMoreBtt = true,
                contacts = contacts
            )
        }

        // PRIVATE METHODS
        private fun getMainAddress(account: Account) : ArrayList<Pastilla> {

            // Address, city, zip, country and region are always added, even when empty. The second
            // address line and the location appear only when set.
            val pastillas = ArrayList<Pastilla>()

            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Address).uppercase(), message = account.address, action = PastillaAction.location, textColor = R.color.colorPrimary))
            if (account.address2.isNotEmpty()) {
                pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Address).uppercase() + " 2", message = account.address2, action = PastillaAction.location, textColor = R.color.colorPrimary))
            }

            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.City).uppercase(), message = account.city, action = PastillaAction.location, textColor = R.color.colorPrimary))
            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Zip_Code).uppercase(), message = account.zip, action = PastillaAction.location, textColor = R.color.colorPrimary))
            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Country).uppercase(), message = account.country, action = PastillaAction.location, textColor = R.color.colorPrimary))
            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Region).uppercase(), message = account.region, action = PastillaAction.location, textColor = R.color.colorPrimary))

            if (account.latitude != null && account.longitude != null) {
                // Example: latitude 10.5 and longitude -3.25 show as "10.5, -3.25". Both must be
                // non-null, or the line is left out.
                pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Location).uppercase(), message = account.latitude.toString() + ", " + account.longitude, action = PastillaAction.location, textColor = R.color.colorPrimary))
            }

            return pastillas
        }
        private fun getTradeInfo(account: Account) : ArrayList<Pastilla>{
            val pastillas =  ArrayList<Pastilla>();

            // A null price list code is looked up as an empty string. With no match the line still
            // appears and says there is no price list.
            val priceList = PriceListRepository.findByCode(account.priceListCode ?: "")
            if (priceList != null) {
                pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Price_list).uppercase(), message = priceList.code + " - " + priceList.description))
            }else {
                pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Price_list).uppercase(), message = AppDelegate.res.getString(R.string.No_price_list)))
            }

            // The payment method line is left out entirely when its code matches no method.
            val paymentMethod = findPaymentMethodByCode(account.paymentMethodCode)
            if (paymentMethod != null) {
                pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Payment_method).uppercase(), message = paymentMethod.name))
            }

            // A positive discount is shown followed by a percent sign, and zero or less leaves the
            // message empty while keeping the line.
            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Special_discount).uppercase(), message = if (account.discount > 0 ) "${account.discount}%" else ""))

            // Only the alvedor integration adds cash discount and the raw category code. A cash
            // discount of zero or less reads No.
            if (UserSettings.integrationType() == IntegrationType.alvedor){
                val cashDiscountEnabled = account.cashDiscount > 0
                pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Cash_discount).uppercase(), message = if (cashDiscountEnabled) "${account.cashDiscount}" else AppDelegate.res.getString(R.string.No)))
                pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Category).uppercase(), message = account.categoryCode))
            }

            // With cost centers enabled, the name is shown when the code is found and the bare
            // code otherwise. An empty unknown code adds nothing.
            if (UserSettings.costCenterIsEnabled()) {
                val costCenter = findCostCenterByCode(account.costCenterCode)
                if (costCenter != null) {
                    pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Cost_center).uppercase(), message = costCenter.name))
                }else if (account.costCenterCode.isNotEmpty()) {
                    pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Cost_center).uppercase(), message = account.costCenterCode))
                }
            }
            // A null activity code is looked up as an empty string, and the line is added only
            // when an activity matches.
            val activity = findActivity(account.activityCode ?: "" )
            if (activity != null) {
                pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Activity).uppercase(), message = activity.description))
            }

            // IBAN, SWIFT and both tax lines are always added, even when the account values are
            // empty.
            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.IBAN), message = account.iban))

            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.SWIFT), message = account.swift))

            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Equalization_Tax).uppercase(), message = account.hasEqualizationTaxMessage() ))

            pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Vat_Exemption).uppercase(), message = account.isTaxExcludeMessage()))

            return pastillas;
        }
        private fun getRiskInfo(account: Account) : ArrayList<Pastilla>{

            val pastillas =  ArrayList<Pastilla>();
            if (account.entityType == AccountType.customer) {

                // The debt is read for every customer, before the risk check, and with the
                // repository's default filter.
                val debt = BillOfExchangeRepository.getAccountDebt(account.GUID)

                if (account.risk > 0) {
                    pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Granted).uppercase(), message = GeneralUtils.formatPrice(account.risk, currencySymbol = UserSettings.currencySymbol())))

                    pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Debt).uppercase(), message = GeneralUtils.formatPrice(debt, currencySymbol = UserSettings.currencySymbol())))

                    // Example: risk 1000 and debt 300 leave 700 Available in the primary color.
                    // Debt 1200 leaves -200, titled Over risk and shown in red.
                    val riskAvailable = account.risk - (debt)
                    // The available line appears only when there is a positive debt. With zero
                    // debt only granted risk and debt are shown.
                    if (debt > 0 ) {
                        pastillas.add(Pastilla(
                            title = if (riskAvailable < 0) AppDelegate.res.getString(R.string.Over_risk) else AppDelegate.res.getString(R.string.Available),
                            message = GeneralUtils.formatPrice(riskAvailable, currencySymbol = UserSettings.currencySymbol()),
                            alertColor = if (riskAvailable < 0) R.color.dynamicRed else R.color.fontColor,
                            textColor = if (riskAvailable < 0) R.color.dynamicRed else R.color.colorPrimary
                        ))
                    }
                }
            }
            return pastillas;
        }


        // Entries with an empty value are skipped. Types are compared case-insensitively, so
        // "FACEBOOK" and "facebook" both get the facebook action.
        private fun getSocialInfoPastilla(account: Account) : ArrayList<Pastilla> {
            val pastillas =  ArrayList<Pastilla>();

            if (account.socialInfo.isNotEmpty()) {
                for (item in account.socialInfo) {
                    if (item.value.isNotEmpty()) {
                        // The known social types map to their own action. The first matching
                        // branch wins, and every other type falls to the plain pastilla below.
                        when{
                            item.type.uppercase() == SocialType.Twitter.value.uppercase() -> {
                                pastillas.add(
                                    Pastilla(title = item.type, message = item.value, textColor = R.color.colorPrimary, action = PastillaAction.tweet)
                                )
                            }
                            item.type.uppercase() == SocialType.Instagram.value.uppercase() -> {
                                pastillas.add(
                                    Pastilla(title = item.type, message = item.value, textColor = R.color.colorPrimary, action = PastillaAction.instagram)
                                )
                            }
                            item.type.uppercase() == SocialType.Facebook.value.uppercase() -> {
                                pastillas.add(
                                    Pastilla(title = item.type, message = item.value, textColor = R.color.colorPrimary, action = PastillaAction.facebook)
                                )
                            }
                            item.type.uppercase() == SocialType.Linkedin.value.uppercase() -> {
                                pastillas.add(
                                    Pastilla(title = item.type, message = item.value, textColor = R.color.colorPrimary, action = PastillaAction.linkedin)
                                )
                            }
                            item.type.uppercase() == SocialType.Website.value.uppercase() -> {
                                pastillas.add(
                                    Pastilla(title = item.type, message = item.value, textColor = R.color.colorPrimary, action = PastillaAction.website)
                                )
                            }
                            else -> {
                                // Unknown types are still shown, with the type as title, but have
                                // no action and the default color.
                                pastillas.add(
                                    Pastilla(title = item.type, message = item.value)
                                )
                            }
                        }
                    }
                }
            }
            return pastillas;
        }
    }
}
