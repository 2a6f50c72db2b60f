/*
 * Keeps the app's one current cart, the order or quote being edited, and does all the work around
 * it. It creates orders from an account, a work order, a stored sales document or another order,
 * and chooses which order is current. It also reprices lines, rebuilds stored totals and taxes,
 * and exports an order as upload JSON, as Mustache-rendered HTML, as a PDF file and as a product
 * sheet. The current-order fields of the shared instance hold the state: setCurrentOrder fills
 * them, clearCurrentOrder empties them, and most no-argument cart methods read currentOrderID and
 * currentOrderCustomerToCalculatePriceFrom from them. Product lines are added through a
 * CartControllerProtocol chosen by integration type, and each change to lines is followed by
 * calculateTotals so the stored totals rows match the lines.
 */
package net.alvedor.repcamp.api.services

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.samskivert.mustache.Mustache
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.util.Date
import java.util.UUID
import kotlin.math.ceil
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.AddressRepository
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.CostCenterRepository
import net.alvedor.repcamp.db.repositories.ItemQuantityInCart
import net.alvedor.repcamp.db.repositories.ItemQuantityInCartWithUnit
import net.alvedor.repcamp.db.repositories.ManufacturerRepository
import net.alvedor.repcamp.db.repositories.OrderLineRepository
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.OrderTaxRepository
import net.alvedor.repcamp.db.repositories.OrderTotalRepository
import net.alvedor.repcamp.db.repositories.PriceListRepository
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.db.repositories.RelatedAccountsRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.db.repositories.ResourceRepository
import net.alvedor.repcamp.db.repositories.TaxesRepository
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.AddLineResult
import net.alvedor.repcamp.domain.company.AddLineResultType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Device
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Manufacturer
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderTotal
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.RelatedAccount
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SalesDocument
import net.alvedor.repcamp.domain.company.Tax
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.webViewToPdf.WebViewToPdf
import net.alvedor.repcamp.utils.BitmapUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * Stored data goes through the repository objects, and the instance keeps only the in-memory
 * description of the current order. Methods that take an explicit orderID can therefore work on
 * any order, while the ones without it act on the current order.
 */
class CartController {

    /**
     * Customer whose details the current order uses. For a various account this is the order's own
     * stored customer information, not the shared account record (see the public setCurrentOrder).
     */
    var currentOrderCustomer: Account? = null
    /**
     * Account whose price lists and prices the cart uses, chosen by getAccountForPrices. It
     * differs from currentOrderCustomer when the account relations circuit redirects prices.
     * addItem and reloadLines dereference it with !!, so setCurrentOrder must have set it before
     * items are added or lines repriced.
     */
    var currentOrderCustomerToCalculatePriceFrom: Account? = null
    /**
     * An empty string means no order is current; addItem and existsCurrentOrder both test for
     * this.
     */
    var currentOrderID = ""
    var currentOrderCustomerGUID = ""
    /**
     * Stays empty when the price account has no price list code or the code is not found.
     */
    var currentOrderPricelistDesc: String = ""
    /**
     * Formatted display text with the currency symbol, not a number. It shows the subtotal after
     * line and header discounts, before taxes.
     */
    var currentOrderSubTotal = ""
    /**
     * Item counts of the current order, read by currentOrderItemForCartBadge and refreshed by
     * setCurrentOrder and calculateTotals.
     */
    var currentOrderItems = ItemQuantityInCart()
    /**
     * Suffix after the order ID in the signature file name. saveSignature writes the file and
     * getOrderCompleteHTML reads it back from the order's folder.
     */
    val CUST_SIGNATURE_FILENAME = "_cust_sig.png"
    val CUST_BUSINESS_CARD_FILENAME = "_cust_bus_card.jpg"

    /**
     * Integration-specific implementation that adds product lines. Both newOrderFromWorkOrder and
     * addItem delegate to it.
     */
    private lateinit var concrete: CartControllerProtocol

    /**
     * The implementation is fixed when the instance is built. A change of integration type only
     * applies after dispose() followed by a new sharedInstance().
     */
    init {
        concrete =
            if (UserSettings.integrationType() == IntegrationType.alvedor)
                KRCartController()
            else
                RCCartController()
    }

    /**
     * Badge text for the cart icon, taken from the current order's stock quantity. Counts above
     * 999 show "+999". Otherwise a zero fractional part is dropped, so 12.0 shows as "12" while
     * 12.5 stays "12.5".
     */
    val currentOrderItemForCartBadge: String
        get() {
            var itemCount = currentOrderItems.quantityStock.toString()
            if (currentOrderItems.quantityStock > 999.0) itemCount = "+999"
            else {
                // Splits the Double's text at the decimal point. For 12.0 this gives ["12", "0"],
                // and BigDecimal("0") equals zero, so only "12" is kept.
                val halves = itemCount.split(".")
                if (halves.count() > 1 && BigDecimal(halves[1]) == BigDecimal.ZERO) itemCount = halves[0]
            }
            return itemCount
        }

    companion object {
        /**
         * Created lazily by the first sharedInstance() call and dropped by dispose().
         */
        private var instance: CartController? = null

        fun sharedInstance(): CartController {
            if (instance == null) instance = CartController()
            return instance!!
        }
    }

    /**
     * Only releases the shared reference; the database and the order rows are untouched. The next
     * sharedInstance() starts with empty current-order fields and picks the line implementation
     * again.
     */
    fun dispose() {
        instance = null
    }

    //Methods
    fun findLine(orderLineId: String): OrderLine? {
        return OrderLineRepository.find(orderLineId)
    }

    /**
     * Returns the first comment line attached to the given line, or null when it has none.
     */
    fun findRelatedComment(orderLineId: String): OrderLine? {
        return OrderLineRepository.getComments(orderLineId).firstOrNull()
    }

    /**
     * True when at least one comment line is attached to the given line.
     */
    fun hasMoreThanOneRelatedComment(orderLineId: String): Boolean {
        return OrderLineRepository.getComments(orderLineId).size > 0
    }

    /**
     * True when at least one bonus line is tied to the given line.
     */
    fun hasBonusLine(orderLineId: String) = OrderLineRepository.getBonusLines(orderLineId).size > 0

    /**
     * Removes duplicate codes from the eligible price lists for various accounts, keeping the
     * first list seen for each code. For codes A, B, A the result holds the first A and B. Lists
     * with a null code are also reduced to the first of them.
     */
    fun findEligiblesVarious(): ArrayList<PriceList> {
        val priceLists = PriceListRepository.getEligiblePriceListsForAccountVarious()
        val filteredPriceLists = ArrayList<PriceList>()
        val addedCodes = ArrayList<String?>()
        for (pl in priceLists) {
            if (!addedCodes.contains(pl.code)) {
                filteredPriceLists.add(pl)
                addedCodes.add(pl.code)
            }
        }
        return filteredPriceLists
    }

    /**
     * The repository takes the GUID before the code, the reverse of this method's parameter order.
     */
    private fun updateOpportunity(orderGUID: String, oppCode: String, oppGUID: String) {
        OrderRepository.updateOpportunity(orderGUID, oppGUID, oppCode)
    }

    /**
     * Creates a quote with onlyViewCatalog status and makes it current so catalog screens can show
     * this customer's prices. No totals are built, and existsCurrentOrder treats this order as
     * absent.
     */
    fun newOrderOnlyToDisplayPrices(account: Account) {
        val newOrderID = this.createNewOrder(account, OrderType.quote, onlyForPricesOrder = true)
        setCurrentOrder(newOrderID, account, retrieveLanguageFromOrder = true)
    }

    /**
     * Creates a draft, makes it current using the catalog language saved on the order, and then
     * writes its totals rows.
     */
    fun newOrder(account: Account, orderType: OrderType, priceList: PriceList? = null, taskGUID: String? = null, opportunityGUID: String? = null, opportunityCode: String? = null, costCenterCode: String? = null, orderLanguage: String? = null) {
        val newOrderID = this.createNewOrder(account, orderType, priceList, taskGUID, opportunityGUID, opportunityCode, costCenterCode = costCenterCode, orderLanguage = orderLanguage)
        setCurrentOrder(newOrderID, account, retrieveLanguageFromOrder = true)
        calculateTotals(currentOrderID)
    }

    /**
     * Builds an order from the work order's grouped hours and materials and returns its ID without
     * making it current. A line is skipped when its product is not found in the work order's
     * language. Every line is skipped when no price account can be resolved.
     */
    fun newOrderFromWorkOrder(workOrder: WorkOrder): String {
        val newOrderID = this.createNewOrder(workOrder.customerInformation!!, OrderType.order, taskGUID = workOrder.taskGUID, payAddress = workOrder.paymentAddress, shippAddress = workOrder.actionAddress, orderLanguage = workOrder.language)

        // Prices come from the account chosen by getAccountForPrices. This can differ from the
        // customer, and it can be null under the baseOrDefault setting.
        val account = getAccountForPrices(workOrder.customerInformation!!)

        for (woLine in workOrder.getGroupedHoursAndMaterialAsOrderLines()) {
            val prod = ProductRepository.findByProductGUID(woLine.getProductGUID(), workOrder.language)
            if (prod != null && account != null)
                // Lines go straight to the integration implementation, so totals are built once
                // after the loop rather than after each item.
                concrete.addItem(newOrderID, account, prod, woLine.getQuantity())
        }
        OrderRepository.modifyWorkOrderValues(newOrderID, workOrder.id, "", true)
        // Passing false keeps this non-current order's figures out of the cart's subtotal and item
        // count.
        calculateTotals(newOrderID, false)
        return newOrderID
    }

    /**
     * Copies a stored sales document into a new order or quote and makes it current. Returns null,
     * creating nothing, when the document's account is not found.
     */
    fun newOrder(quotation: SalesDocument, orderType: OrderType): String? {
        val account = AccountController.find(quotation.accountGUID) ?: return null
        // No order language is passed, so the catalog language falls back to the customer's
        // language or the user setting. The KR rate flags come from the document rather than the
        // customer.
        val newOrderID = this.createNewOrder(account, orderType, originEntity = Entity.salesDocument, originEntityCode = quotation.uniqueCode, payAddress = quotation.paymentAddress, shippAddress = quotation.shippingAddress, costCenterCode = quotation.costCenterCode, aplicarKrTasa1 = quotation.aplicarKrTasa1, aplicarKrTasa2 = quotation.aplicarKrTasa2)
        val quotationLines = AccountController.searchSalesDocumentLines(SalesDocumentType.quotation, quotation.code)

        // Comment lines, those with product code "*", attach to the most recent standard line. A
        // comment that comes before any standard line gets a null parent.
        var lastAddedLineID: String? = null

        for (quoteLine in quotationLines) {
            if (quoteLine.productCode == "*") { createCommentLine(newOrderID, quoteLine.productName, true, lastAddedLineID) }
            else { lastAddedLineID = LineController.addStandardLine(newOrderID, quoteLine) }
        }

        // Only quotes keep the link to the source opportunity, and only when its code still
        // resolves to an opportunity.
        if (orderType == OrderType.quote) {
            val opp = OpportunityController.findByCode(quotation.opportunityCode)
            if (opp != null) updateOpportunity(newOrderID, quotation.opportunityCode, opp.GUID)
        }

        // The catalog filter language comes from the customer here, not from the new order.
        setCurrentOrder(newOrderID, account, retrieveLanguageFromOrder = false)

        calculateTotals(currentOrderID, true)
        return newOrderID
    }

    /**
     * Same copy as the sales-document version, but from a local order. Its lines, addresses, cost
     * center and catalog language carry over, while the KR rate flags fall back to the customer's.
     */
    fun newOrder(quotation: Order, orderType: OrderType): String? {
        val account = AccountController.find(quotation.customerGUID) ?: return null
        val newOrderID = this.createNewOrder(account, orderType, originEntity = Entity.order, originEntityCode = quotation.getUnifiedCode(), payAddress = quotation.paymentAddress, shippAddress = quotation.shippingAddress, costCenterCode = quotation.costCenterCode, orderLanguage = quotation.languageUsedAtCatalog)

        var lastAddedLineID: String? = null

        for (quoteLine in quotation.lines) {

            if (quoteLine.code == "*") { createCommentLine(newOrderID, quoteLine.name, true, lastAddedLineID) }
            else { lastAddedLineID = LineController.addStandardLine(newOrderID, quoteLine) }
        }

        if (orderType == OrderType.quote) {
            val opp = OpportunityController.findByCode(quotation.opportunityCode)
            if (opp != null) updateOpportunity(newOrderID, quotation.opportunityCode, opp.GUID)
        }

        setCurrentOrder(newOrderID, account, retrieveLanguageFromOrder = true)
        calculateTotals(currentOrderID)
        return newOrderID
    }

    /**
     * Inserts a new order row and returns its random UUID. Missing inputs fall back to customer
     * data: addresses to the account's billing or shipping address or an empty Address, and the
     * cost center to the customer's one when active. For various accounts the caller's Account
     * object is changed in place: its fiscal name is copied into an empty commercial name and is
     * then cleared in every case. With the account relations circuit on, related billing and
     * management accounts are recorded and may overwrite the addresses and conditions just stored.
     */
    private fun createNewOrder(customer: Account, orderType: OrderType, priceList: PriceList? = null, taskGUID: String? = null, oppGUID: String? = null, oppCode: String? = null, originEntity: Entity? = null, originEntityCode: String? = null, payAddress: Address? = null, shippAddress: Address? = null, costCenterCode: String? = null, aplicarKrTasa1: Int? = null, aplicarKrTasa2: Int? = null, orderLanguage: String? = null, onlyForPricesOrder: Boolean = false): String {
        val sharedPreferences = AppDelegate.sharedPreferences
        val internalOrderID = UUID.randomUUID().toString()
        // customerLanguage defaults to "en". catalogLanguage prefers the explicit order language,
        // then the customer's language, then the user's app language.
        val customerLanguage = customer.language.trim().ifEmpty { "en" }
        val catalogLanguage = orderLanguage ?: customer.language.trim().ifEmpty { UserSettings.language() }
        val billingAddress = payAddress ?: AccountController.getAccountBillingAddress(customer) ?: Address()
        val shippingAddress = shippAddress ?: AccountController.getAccountShippingAddress(customer) ?: Address()
        val globalDiscount = customer.discount
        val globalCashDiscount = customer.cashDiscount
        // The rep is found by the seller_id email kept in shared preferences. When none matches,
        // an empty Rep is stored.
        val user = RepsRepository.findByEmail(sharedPreferences.getString("seller_id", "")!!) ?: Rep()
        val orderStatus = if (onlyForPricesOrder) OrderStatus.onlyViewCatalog.value else OrderStatus.draft.value // An auxiliary order only used to display prices.
        val currency = UserSettings.currency()
        val currencyDecimalsPrecision = UserSettings.priceDecimalPrecision().toInt()
        val currencySymbol = UserSettings.currencySymbol()
        val contractGUID = sharedPreferences.getString("contract_key", "")!!
        val paymentMethodCode = customer.paymentMethodCode
        val paymentMethodCodeDescription = AccountController.findPaymentMethodByCode(paymentMethodCode)?.name ?: ""
        val hasEqualizationTax = customer.hasEqualizationTax
        val isTaxExclude  = customer.isTaxExclude
        val accountIsVarious = customer.isVarious()
        // Only various accounts store a price list code on the order; setCurrentOrder later copies
        // it back onto the customer.
        val priceListForVarious = if (accountIsVarious) priceList?.code else null
        // For various accounts the fiscal name is moved to the commercial name when the latter is empty
        if (accountIsVarious) { if (customer.fiscalName.isNotEmpty()  && customer.commercialName.isEmpty()) customer.commercialName = customer.fiscalName; customer.fiscalName = "" }
        // Show image flag
        val showImageDocumentFlag = if (orderType == OrderType.quote) UserSettings.shouldShowImageForQuotesDocument() else UserSettings.shouldShowImageForOrdersDocument()
        //Show tax flag
        val showTaxDocument = if (orderType == OrderType.quote) UserSettings.shouldShowTaxForQuotesDocument() else UserSettings.shouldShowTaxForOrdersDocument()
        val _taskGUID = taskGUID ?: ""
        // Stored as 1 for prospects and 0 for every other account type.
        val isFromProspect = if (customer.entityType == AccountType.prospect) 1 else 0
        // An explicit cost center is kept only while active; an inactive one gives "". Without
        // one, the customer's code is used when non-empty and active. Example: explicit "CC1"
        // inactive gives "", null with an active customer "CC2" gives "CC2", and null with
        // customer "" gives "".
        val finalCostCenterCode =
            if (costCenterCode != null && !CostCenterRepository.isCostCenterActive(costCenterCode))
                ""
            else if (costCenterCode == null && (customer.costCenterCode.isEmpty() || !CostCenterRepository.isCostCenterActive(customer.costCenterCode)))
                ""
            else costCenterCode ?: customer.costCenterCode
        val isVarious = if (customer.isVarious()) 1 else 0
        // KR rate flags passed by the caller win over the customer's own.
        val _aplicarTasa1 = aplicarKrTasa1 ?: customer.aplicarKrTasa1
        val _aplicarTasa2 = aplicarKrTasa2 ?: customer.aplicarKrTasa2

        // The exchange value is fixed at 1.0, and device details come from a new Device().
        OrderRepository.add(internalOrderID, customer, globalDiscount, globalCashDiscount, billingAddress, shippingAddress, paymentMethodCodeDescription, user, orderStatus, currency, currencyDecimalsPrecision.toString(), currencySymbol, 1.0, contractGUID, paymentMethodCode, hasEqualizationTax, isTaxExclude, orderType, customerLanguage, catalogLanguage, priceListForVarious, Device(), showImageDocumentFlag, showTaxDocument, oppGUID, oppCode, originEntity, originEntityCode, _taskGUID, isFromProspect, finalCostCenterCode, isVarious, _aplicarTasa1, _aplicarTasa2)
        Log.d("CartController", "Order just created with id: $internalOrderID from customer ${customer.fiscalName} (${customer.GUID})")

        // Restricts the default-status lookup to the area of the order type: "order" for orders
        // and "quote" for every other type.
        var KRClause: Clause
        if (orderType == OrderType.order) {
            KRClause = Clause("AND", "area='order'")
        } else {
            KRClause = Clause("AND", "area='quote'")
        }

        //Searching orderQuoteDefaultFlag
        val defaultOrderFlagAux = AuxsRepository.get(arrayOf(Clause("AND", "section='status'"), KRClause, Clause("AND", "isDefault=1")), null, null, false).toMutableList()
        // The first status row marked as default for that area supplies the flag; when no row
        // matches, the key stays null.
        var defaultFlagKey: String? = null
        if (defaultOrderFlagAux.isNotEmpty()) defaultFlagKey = defaultOrderFlagAux.first().code

        //Setting up as default flag
        val defaultSetUpOrderFlag = if (customer.isVarious()) {
            if (orderType == OrderType.order) UserSettings.orderDefaultStatusKeyForNewCustomer() else UserSettings.quoteDefaultStatusKeyForNewCustomer()
        } else null

        val _defaultFlagKey = defaultSetUpOrderFlag ?: defaultFlagKey

        // No flag is written when neither source gives a key.
        if (_defaultFlagKey != null) OrderRepository.setFlag(internalOrderID, _defaultFlagKey)

        if (UserSettings.isAccountRelationsCircuitEnabled()) {

            //Adding related customers
            RelatedAccountsRepository.add(RelatedAccount(Entity.order, internalOrderID, customer.billingAccountGUID, customer.billingAccountCode, AccountMasterType.billing))
            // Both relations are stored even when the billing or management account is the
            // customer itself.
            RelatedAccountsRepository.add(RelatedAccount(Entity.order, internalOrderID, customer.managementAccountGUID, customer.managementAccountCode, AccountMasterType.management))

            // An address passed in always wins. Otherwise the billing account's billing address
            // replaces the customer's, or an empty Address when that account has none.
            if (payAddress == null && customer.billingAccountGUID != customer.GUID) {
                AccountController.find(customer.billingAccountGUID)?.let {
                    modifyOrderAddress(internalOrderID, AccountController.getAccountBillingAddress(it) ?: Address(), AddressType.payment)
                }
            }

            // Same rule for shipping, taken from the management account.
            if (shippAddress == null && customer.managementAccountGUID != customer.GUID) {
                AccountController.find(customer.managementAccountGUID)?.let {
                    modifyOrderAddress(internalOrderID, AccountController.getAccountShippingAddress(it) ?: Address(), AddressType.shipping)
                }
            }

            // When prices do not come from the billing account, the order still takes its
            // discounts, payment method and tax flags from the billing account. This overwrites
            // the values add stored from the customer.
            if (UserSettings.accountRelationsCircuitGetPriceFrom() != AccountMasterType.billing) {
                AccountController.find(customer.billingAccountGUID)?.let { setOrderConditionsForAccount(internalOrderID, it) }
            }
        }

        return internalOrderID
    }

    /**
     * Copies the account's global and cash discounts, payment method and tax flags onto an
     * existing order. The payment method description is "" when its code is unknown.
     */
    fun setOrderConditionsForAccount(orderID: String, account: Account) {

        //Setting up global discount and global cash discount
        val globalDiscount = account.discount
        val globalCashDiscount = account.cashDiscount

        //Setting up payment method data
        val paymentMethodCode = account.paymentMethodCode
        val paymentMethodCodeDescription = AccountController.findPaymentMethodByCode(account.paymentMethodCode)?.name ?: ""
        val hasEqualizationTax = account.hasEqualizationTax
        val isTaxExclude = account.isTaxExclude

        //Saving changes to db
        OrderRepository.setOrderConditionsForAccount(orderID, globalDiscount, globalCashDiscount, paymentMethodCode, paymentMethodCodeDescription, hasEqualizationTax, isTaxExclude)

    }

    fun getRelatedAccounts(entityGUID: String, relations: ArrayList<AccountMasterType> = arrayListOf()) : ArrayList<RelatedAccount> = RelatedAccountsRepository.get(Entity.order, entityGUID, relations)

    /**
     * Replaces every existing relation of the given type on the order with one new entry, so each
     * type ends with exactly one related account.
     */
    fun modifyAccountRelatedToOrder(orderID: String, accountGUID: String, accountCode: String, relation: AccountMasterType) {
        val previouslySetRelatedAccounts = RelatedAccountsRepository.get(Entity.order, orderID, arrayListOf(relation))
        for (previousRelatedAccount in previouslySetRelatedAccounts) {
            RelatedAccountsRepository.remove(previousRelatedAccount.id)
        }
        RelatedAccountsRepository.add(RelatedAccount(Entity.order, orderID, accountGUID, accountCode, relation))
    }


    /**
     * This and setCurrentOrderCatalogLanguage write the same field; neither updates the catalog
     * filter language.
     */
    fun setCurrentOrderLanguage(language: String) { OrderRepository.modifyCatalogLanguage(currentOrderID, language) }

    fun getCurrentCatalogLanguage(): String { return OrderRepository.getCatalogLanguage(currentOrderID) }

    /**
     * Stores the flag, reprices every line, then rebuilds totals. Lines are repriced first because
     * findTotals sums the stored line values.
     */
    fun setAplicarTasa1(aplicarTasa1: Int) {
        OrderRepository.aplicarTasa1(currentOrderID, aplicarTasa1)
        this.reloadLines()
        this.calculateTotals(currentOrderID)
    }

    fun setAplicarTasa2(aplicarTasa2: Int) {
        OrderRepository.aplicarTasa2(currentOrderID, aplicarTasa2)
        this.reloadLines()
        this.calculateTotals(currentOrderID)
    }

    fun setCurrentOrderCatalogLanguage(catalogLanguage: String) { OrderRepository.modifyCatalogLanguage(currentOrderID, catalogLanguage) }

    /**
     * Reprices each line of the current order with the price account and the line's billing
     * quantity. Lines whose product GUID is not in the catalog keep their stored values. The price
     * account must be set, or the !! throws.
     */
    fun reloadLines() {

        val currentOrder = getCurrentOrder()

        val lines = currentOrder?.lines ?: ArrayList()
        for (line in lines) {
            CatalogController.sharedInstance().findProductByGUID(line.productGUID)?.let {

                LineController.modifyLine(line, currentOrderCustomerToCalculatePriceFrom!!, it, line.quantityBilling)
            }
        }
    }

    /**
     * Resets only the in-memory fields; the order stays stored. With true the catalog filters are
     * also reset to their defaults.
     */
    fun clearCurrentOrder(restoreCatalogFilters: Boolean = false) {

        currentOrderID = ""
        currentOrderCustomerGUID = ""
        currentOrderCustomer = null
        currentOrderCustomerToCalculatePriceFrom = null
        currentOrderPricelistDesc = ""
        currentOrderSubTotal = ""
        currentOrderItems = ItemQuantityInCart()
        if (restoreCatalogFilters) CatalogController.sharedInstance().filter.restoreDefaults()
    }

    /**
     * Makes an existing order current from its IDs, and does nothing when the order or account is
     * missing. For a various account the order's stored customer information replaces the shared
     * account record, so each order keeps its own customer details.
     */
    fun setCurrentOrder(orderID: String, accountGUID: String, taskGUID: String? = null, retrieveLanguageFromOrder: Boolean) {

        val order = getOrder(orderID)
        if (order != null) {
            val account = AccountController.find(accountGUID)
            if (account != null) {
                val orderCustomer = order.customerInformation
                if (account.isVarious() && orderCustomer != null) setCurrentOrder(orderID, orderCustomer, taskGUID, retrieveLanguageFromOrder = retrieveLanguageFromOrder)
                else setCurrentOrder(orderID, account, taskGUID, retrieveLanguageFromOrder = retrieveLanguageFromOrder)
            }
        }
    }

    /**
     * Clears first so no value from the previous order survives. It then loads the IDs and
     * customer, the price data, the language, the subtotal and the item count.
     */
    private fun setCurrentOrder(orderID: String, customer: Account, taskGUID: String? = null, retrieveLanguageFromOrder: Boolean) {

        clearCurrentOrder()
        currentOrderID = orderID
        currentOrderCustomerGUID = customer.GUID
        currentOrderCustomer = customer

        // The price list chosen for a various account lives on the order. It is copied onto the
        // customer object before the price account is resolved.
        if (customer.isVarious()) {
            val accountCodeSetInOrder = OrderRepository.getPriceListCodeFromOrder(orderID)
            if (accountCodeSetInOrder != null) customer.priceListCode = accountCodeSetInOrder
        }
        currentOrderPricelistDesc = ""
        setCurrentOrderValuesForPriceCalculation(customer)
        val currentOrder = getCurrentOrder()
        if (currentOrder != null) {
            // With retrieveLanguageFromOrder false, the customer's own language drives the catalog
            // filter instead of the order's saved one.
            CatalogController.sharedInstance().filter.setCatalogLanguage(if (retrieveLanguageFromOrder) currentOrder.languageUsedAtCatalog else customer.language)
            // Reads the sixth stored total, so a non-empty totals list must have at least six
            // entries. An empty list leaves the subtotal blank.
            if (!currentOrder.totals.isNullOrEmpty()) {currentOrderSubTotal = GeneralUtils.formatTotal(currentOrder.totals[5].value, null, UserSettings.currencySymbol())}
            // The task GUID is written only when the order itself loads.
            if (taskGUID != null) { OrderRepository.modifyTask(orderID, taskGUID) }
        }
        currentOrderItems = OrderLineRepository.countItemsInOrder(orderID)

    }

    private fun setCurrentOrderValuesForPriceCalculation(customer: Account) {

        // Null only when the baseOrDefault source finds no account for the configured code.
        currentOrderCustomerToCalculatePriceFrom = getAccountForPrices(customer)

        //Search pricelist description for `currentOrderCustomerToCalculatePriceFrom`
        currentOrderCustomerToCalculatePriceFrom?.let { accountToCalculatePriceFrom ->

            if (accountToCalculatePriceFrom.priceListCode != null) {
                val priceList = PriceListRepository.findByCode(
                    accountToCalculatePriceFrom.priceListCode!!
                )
                if (priceList != null) {
                    currentOrderPricelistDesc = priceList.description
                }
            }
        }
    }

    /**
     * Picks the account whose prices apply. Without the circuit, the account itself is returned.
     * The same happens when, under the Alvedor integration, it is its own billing account, or,
     * under the other integration, it has no billing account. Otherwise the price-source setting
     * decides: billing uses the billing account or falls back to the account, baseOrDefault looks
     * up the configured catalog customer by code and can return null, and any other value keeps
     * the account.
     */
    fun getAccountForPrices(account: Account): Account? {
        // With the Alvedor integration the circuit applies when the account is not its own billing
        // account. With the other integration it applies whenever a billing account is set.
        if (UserSettings.isAccountRelationsCircuitEnabled() && ((UserSettings.integrationType() == IntegrationType.alvedor && account.GUID != account.billingAccountGUID) || (UserSettings.integrationType() != IntegrationType.alvedor && account.billingAccountGUID.isNotEmpty()))) {

            val accountToCalculatePriceFrom =
                when (UserSettings.accountRelationsCircuitGetPriceFrom()) {
                    AccountMasterType.billing -> {
                        AccountController.find(account.billingAccountGUID) ?: account
                    }
                    AccountMasterType.baseOrDefault -> {
                        AccountRepository.findByCode(UserSettings.clienteCatalogo())
                    }
                    else -> account
                }

            // Cálculo de Condiciones
            val accountToCalculateConditionsFrom =
                when (UserSettings.accountRelationsCircuitGetConditionsFrom()) {
                    AccountMasterType.billing -> {
                        AccountController.find(account.billingAccountGUID)
                    }
                    AccountMasterType.management -> {
                        AccountController.find(account.managementAccountGUID)
                    }
                    else -> null
                }
            return accountToCalculatePriceFrom
        } else {
            return account
        }
    }

    fun getCurrentOrder(pullCurrentStock: Boolean = false): Order? {
        return OrderQuoteHistoryController.findByOrderId(currentOrderID, pullCurrentStock = pullCurrentStock)
    }

    fun getOrder(orderID: String, pullCurrentStock: Boolean = false): Order? {
        return OrderQuoteHistoryController.findByOrderId(orderID, pullCurrentStock = pullCurrentStock)
    }

    /**
     * The price-display-only order from newOrderOnlyToDisplayPrices does not count as a current
     * order.
     */
    fun existsCurrentOrder(): Boolean {
        return if (currentOrderID.isNotEmpty() && this.getCurrentOrder()?.status != OrderStatus.onlyViewCatalog) true else false
    }

    /**
     * Deletes the stored order, then clears the fields and restores the catalog filters.
     */
    fun removeCurrentOrder() {
        OrderQuoteHistoryController.removeOrder(currentOrderID)
        clearCurrentOrder(true)
    }

    /**
     * Returns the stored addresses of the given account, or of the current customer when no GUID
     * is passed. The billing, shipping and visiting flags do not change the result.
     */
    fun getAddresses(accountGUID: String? = null, @Suppress("UNUSED_PARAMETER") billing: Boolean = false, @Suppress("UNUSED_PARAMETER") shipping: Boolean = false, @Suppress("UNUSED_PARAMETER") visiting: Boolean = false): ArrayList<Address> {
        val addresses = AddressRepository.get(accountGUID ?: currentOrderCustomerGUID, AddressRelatedEntity.account)
        // The main address of the order's own customer information goes first
        getCurrentOrder()?.customerInformation?.getMainAddress()?.let {
            // This address comes from the current order whatever accountGUID was passed, and it
            // goes in at index 0.
            addresses.add(0, it)
        }
        return addresses
    }

    /**
     * Returns every current-order line for one product; one product may sit on several lines.
     */
    fun getOrderLinesForCurrentOrder(containingProductGUID: String): ArrayList<OrderLine> {
        // Both values are quoted by sqlStringLiteral before they enter the clause text.
        val clauses = arrayOf(Clause("AND", "orderInternalID=${sqlStringLiteral(currentOrderID)}"), Clause("AND", "productGUID=${sqlStringLiteral(containingProductGUID)}"))
        return OrderLineRepository.get(clauses)
    }

    /**
     * Maps contact GUID to display name; a repeated GUID keeps the later name.
     * currentOrderCustomer must be set because of the !!.
     */
    fun getContactsRelatedToCurrentOrderAccount(): HashMap<String, String> {
        val contacts = HashMap<String, String>()
        AccountController.getAccountContactsArray(currentOrderCustomerGUID, currentOrderCustomer!!.entityType, false).forEach { contact -> contacts[contact.GUID] =
            contact.getName()
        }
        return contacts
    }

    fun getContactsRelatedToCurrentOrderAccountCursor(): Cursor? { return AccountController.getAccountContacts(GUID = currentOrderCustomerGUID, accountType = currentOrderCustomer!!.entityType) }

    /**
     * Account notes are filtered by the customer GUID and the current order ID. Other note types
     * pass an empty account GUID.
     */
    fun hasNotesWithOrderAlert(noteRelatedEntity: NoteRelatedEntity): Boolean {
        val accountGUID = if (noteRelatedEntity == NoteRelatedEntity.account) currentOrderCustomerGUID else ""
        return NoteController.countNotes(accountGUID, currentOrderID, relatedEntity = noteRelatedEntity, alertOnOrder = true) > 0
    }

    fun findNotesWithOrderAlert(noteRelatedEntity: NoteRelatedEntity): ArrayList<Note> {
        val accountGUID = if (noteRelatedEntity == NoteRelatedEntity.account) currentOrderCustomerGUID else ""
        return NoteController.getNotes(accountGUID, currentOrderID, relatedEntity = noteRelatedEntity, alertOnOrder = true)
    }
    //Totals
    fun calculateTotals(orderID: String, updatingCurrentOrderValue: Boolean = true) {
        // Rebuilds the stored totals and tax rows of an order from its lines, and tax-excluded
        // orders get no tax rows. Rows get sort orders 1 to 6, then 7 and 8 when each KR rate
        // setting is on, then 9 for the total. With updatingCurrentOrderValue true, the cart
        // subtotal and item count are overwritten even when orderID is not the current order;
        // callers working on another order pass false.
        val orderTaxes = if (OrderRepository.isOrderTaxExcluded(orderID)) ArrayList() else OrderLineRepository.findTaxes(orderID)
        // Old rows are deleted before new ones are added, so repeated calls never duplicate rows.
        // If findTotals returns null, the order is left with no totals and no tax rows.
        OrderTotalRepository.removeAllFromOrder(orderID)
        OrderTaxRepository.removeAllFromOrder(orderID)
        val calculatedTotals = OrderLineRepository.findTotals(orderID)
        if (calculatedTotals != null) {
            // Each row stores a formatted text and a numeric value of the same figure, and the tag
            // string serves as both code and description.
            OrderTotalRepository.add(UUID.randomUUID().toString(), orderID,"1", TotalTag.subtotal.stringValue, TotalTag.subtotal.stringValue,
                GeneralUtils.formatTotal(calculatedTotals.subtotal), GeneralUtils.formatTotalValue(calculatedTotals.subtotal))
            OrderTotalRepository.add(UUID.randomUUID().toString(), orderID, "2", TotalTag.lineDiscount.stringValue, TotalTag.lineDiscount.stringValue, GeneralUtils.formatTotal(
                calculatedTotals.line_discount
            ), GeneralUtils.formatTotalValue(calculatedTotals.line_discount))
            OrderTotalRepository.add(UUID.randomUUID().toString(), orderID, "3", TotalTag.subtotalWithLineDiscount.stringValue, TotalTag.subtotalWithLineDiscount.stringValue, GeneralUtils.formatTotal(
                calculatedTotals.subtotal_with_line_discount
            ), GeneralUtils.formatTotalValue(calculatedTotals.subtotal_with_line_discount))
            OrderTotalRepository.add(UUID.randomUUID().toString(), orderID, "4", TotalTag.headerDiscount.stringValue, TotalTag.headerDiscount.stringValue, GeneralUtils.formatTotal(
                calculatedTotals.header_discount
            ), GeneralUtils.formatTotalValue(calculatedTotals.header_discount))
            OrderTotalRepository.add(UUID.randomUUID().toString(), orderID, "5", TotalTag.cashDiscount.stringValue, TotalTag.cashDiscount.stringValue, GeneralUtils.formatTotal(
                calculatedTotals.cash_discount
            ), GeneralUtils.formatTotalValue(calculatedTotals.cash_discount))
            OrderTotalRepository.add(UUID.randomUUID().toString(),orderID, "6", TotalTag.subtotalWithLineDiscHeaderDisc.stringValue, TotalTag.subtotalWithLineDiscHeaderDisc.stringValue, GeneralUtils.formatTotal(
                calculatedTotals.subtotal_with_l_discount_and_h_discount
            ), GeneralUtils.formatTotalValue(calculatedTotals.subtotal_with_l_discount_and_h_discount))
            // KR rate rows carry a leading "+" in their text only; the stored value has no sign
            // added.
            if (UserSettings.aplicarResidus1()){
                OrderTotalRepository.add(
                    UUID.randomUUID().toString(), orderID, "7",
                    TotalTag.krTasa1.stringValue, TotalTag.krTasa1.stringValue,
                    "+" + GeneralUtils.formatTotal(calculatedTotals.kr_tasa1_total),
                    GeneralUtils.formatTotalValue(calculatedTotals.kr_tasa1_total)
                )
            }
            if (UserSettings.aplicarResidus2()){
                OrderTotalRepository.add(
                    UUID.randomUUID().toString(), orderID, "8",
                    TotalTag.krTasa2.stringValue, TotalTag.krTasa2.stringValue,
                    "+" + GeneralUtils.formatTotal(calculatedTotals.kr_tasa2_total),
                    GeneralUtils.formatTotalValue(calculatedTotals.kr_tasa2_total)
                )
            }

            // Total = subtotal after line and header discounts + each tax's value and equalization
            // value + the enabled KR rate totals. Example: a subtotal of 100, one tax of 21 with
            // 5.2 equalization, and a KR rate 1 total of 1.5 give 127.7. The cash discount row is
            // stored but not deducted here.
            var sumTax = 0.0
            if (orderTaxes.size > 0) {
                orderTaxes.forEach { orderTax ->

                    if (orderTax.code.isEmpty()) {
                        // A tax with an empty code gets the localized Tax Free text as its
                        // description before it is saved.
                        orderTax.description = AppDelegate.res.getString(R.string.Tax_Free)
                    }
                    OrderTaxRepository.add(orderTax)
                    sumTax += orderTax.value + orderTax.equalizationValue
                }
            }
            if (UserSettings.aplicarResidus1())
                sumTax += calculatedTotals.kr_tasa1_total
            if (UserSettings.aplicarResidus2())
                sumTax += calculatedTotals.kr_tasa2_total
            OrderTotalRepository.add(UUID.randomUUID().toString(), orderID, "9",
                TotalTag.total.stringValue, TotalTag.total.stringValue, GeneralUtils.formatTotal(
                    calculatedTotals.subtotal_with_l_discount_and_h_discount + sumTax
                ), GeneralUtils.formatTotalValue(calculatedTotals.subtotal_with_l_discount_and_h_discount + sumTax))

            // The cart shows the discounted subtotal before taxes, with the currency symbol.
            if (updatingCurrentOrderValue) {
                currentOrderSubTotal = GeneralUtils.formatTotal(
                    calculatedTotals.subtotal_with_l_discount_and_h_discount, null, UserSettings.currencySymbol()
                )
            }
        }
        // The item count is refreshed even when no totals could be calculated.
        if (updatingCurrentOrderValue) currentOrderItems = OrderLineRepository.countItemsInOrder(orderID)
    }

    fun findOrderTotalByCode(orderID: String, code: String): OrderTotal? {
        return OrderTotalRepository.findByCode(orderID, code)
    }

    fun findOrderTotalByType(orderID: String, type: String): ArrayList<OrderTotal> {
        return OrderTotalRepository.findByType(orderID, type)
    }

    fun modifyOrderAddress(orderID: String, address: Address, type: AddressType) {
        OrderRepository.modifyAddress(orderID, address, type)
    }

    /**
     * Writes an account's details into the order's customer information. A chosen address first
     * overwrites the address fields of the passed Account object in place. With null the account
     * is stored unchanged.
     */
    fun modifyOrderCustomer(orderID: String, account: Account, address: Address?) {

        address?.let { chosenAddress ->
            account.address = chosenAddress.address
            account.address2 = chosenAddress.address2
            account.city = chosenAddress.city
            account.zip = chosenAddress.zip
            account.country = chosenAddress.country
            account.countryCode = chosenAddress.countryCode
            account.region = chosenAddress.region
            account.regionCode = chosenAddress.regionCode
            account.latitude = chosenAddress.latitude
            account.longitude = chosenAddress.longitude
        }

        OrderRepository.modifyAccountInformation(orderID, account)
    }

    fun modifyIsShippingAddressDifferent(id: String, isShippingAddressDifferent: Int) {
        OrderRepository.modifyIsShippingAddressDifferent(id, isShippingAddressDifferent)
    }


    /**
     * Saves the send-screen fields. The cost center is written only when non-empty, so null or ""
     * keeps the stored one. The opportunity fields are always written, so their "" defaults clear
     * any link. Tax flags go through setTaxParams first, which may rebuild totals.
     */
    fun saveSendValues(orderID: String, ref: String, deliveryDate: String, comments: String, hasEqualizationTax: Int? = null, isTaxExclude: Int? = null, costCenterCode: String? = null, opportunityGUID: String = "", opportunityCode: String = "") {
        val fields = HashMap<String, String>()
        fields["ref"] = ref
        fields["deliveryDate"] = deliveryDate
        fields["comments"] = comments
        if (! costCenterCode.isNullOrEmpty()) {
            fields["costCenterCode"] = costCenterCode
        }
        fields["opportunityGUID"] = opportunityGUID
        fields["opportunityCode"] = opportunityCode

        this.setTaxParams(orderID, hasEqualizationTax, isTaxExclude)
        OrderRepository.modifyTexts(orderID, fields)
    }

    /**
     * Each flag is written only when given. Totals are rebuilt once if either was given, because
     * the tax-excluded flag decides whether tax rows exist.
     */
    fun setTaxParams(orderID: String, hasEqualizationTax: Int? = null, isTaxExclude: Int? = null) {
        hasEqualizationTax?.let {
            OrderRepository.modifyHasEqualizationTax(orderID, it.toString())
        }
        isTaxExclude?.let {
            OrderRepository.modifyIsTaxExclude(orderID, it.toString())
        }
        if (hasEqualizationTax != null || isTaxExclude != null) calculateTotals(orderID)
    }

    fun saveOrderComment(orderID: String, comments: String) {
        val fields = HashMap<String, String>()
        fields["comments"] = comments
        OrderRepository.modifyTexts(orderID, fields)
    }

    fun saveShowTaxDocuments(orderID: String, showTaxDocuments: Int) {
        OrderRepository.modifyShowTaxDocument(orderID, showTaxDocuments.toString())
    }

    fun saveTaskGUID(orderID: String, taskGUID: String) {
        val fields = HashMap<String, String>()
        fields["taskGUID"] = taskGUID
        OrderRepository.modifyTexts(orderID, fields)
    }

    /**
     * Deletes the line, then any bonus lines whose parent it was, then rebuilds totals. With
     * calculateTotals' default, the cart fields are refreshed too.
     */
    fun removeOrderLine(orderLine: OrderLine) {
        OrderLineRepository.remove(orderLine.id)
        OrderLineRepository.removeBonusFromParent(orderLine.orderInternalID, orderLine.id)
        calculateTotals(orderLine.orderInternalID)
    }

    /**
     * Deletes only the bonus line; its parent line stays.
     */
    fun removeBonusOrderLine(orderLine: OrderLine) {

        OrderLineRepository.remove(orderLine.id)
        calculateTotals(orderLine.orderInternalID)
    }

    fun modifyType(orderID: String, orderType: OrderType, flag: String) {
        OrderRepository.modifyType(orderID, orderType, flag)
    }

    fun getCurrentOrderType(): OrderType {
        return OrderRepository.getType(currentOrderID)
    }

    /**
     * Stores the contact as a JSON string in the order's contactInformation field. The email and
     * telephone keys are added only when the contact has at least one of each, using the first
     * entry.
     */
    fun saveOrderContactInformation(orderID: String, contact: Contact) {
        val json = JsonObject()
        json.addProperty("firstname", contact.firstName)
        json.addProperty("lastname", contact.lastName)
        json.addProperty("description", contact.description)
        if (contact.getFirstAvailableEmail().isNotEmpty()) json.addProperty("email", contact.getFirstAvailableEmail().first())
        if (contact.getFirstAvailableTelephone().isNotEmpty()) json.addProperty("telephone", contact.getFirstAvailableTelephone().first())
        OrderRepository.modifyText(orderID, json.toString(), "contactInformation")
    }


    // Lookups
    fun findManufacturer(manufacturerGUID: String): Manufacturer? {
        return ManufacturerRepository.findByGUID(manufacturerGUID)
    }

    //Product lookup, quantity per item, delivery date, prices
    fun getPriceForCurrentOrder(product: Product, priceListCode: String? = null, acceptExplicitNilPriceList: Boolean = false, limitFindPriceOnlyToPriceList: Boolean = false, quantity: Double): Price {

        // Prices come from the current order's price account, which may be null here. The !! makes
        // a missing price throw instead of returning null.
        val price = CatalogController.sharedInstance().getPrice(currentOrderCustomerToCalculatePriceFrom, priceListCode, acceptExplicitNilPriceList, limitFindPriceOnlyToPriceList, product, quantity)
        return price!!
    }

    /**
     * Adds a product to the current order through the integration implementation. With no current
     * order, an error result with a localized message is returned and nothing is stored.
     */
    fun addItem(product: Product, quantity: Double): AddLineResult {
        if (currentOrderID.isNotEmpty()) {
            // The price account must be set; the !! throws otherwise.
            val result = concrete.addItem(currentOrderID, currentOrderCustomerToCalculatePriceFrom!!, product, quantity)

            // Totals are rebuilt only when the add did not fail.
            if (result.type != AddLineResultType.error) {
                calculateTotals(currentOrderID)
            }

           return result

        } else {
            return AddLineResult(AddLineResultType.error ,AppDelegate.res.getString(R.string.There_is_no_current_order))
        }
    }

    /**
     * Drops manual changes on a line, giving it the price the catalog returns now for the
     * quantity. The original-value fields are zeroed and the modified flag is set to false.
     * Returns an error result with an empty message when the line no longer exists.
     */
    fun manuallyAlterPriceToItsOriginalValues(orderLine: OrderLine, product: Product, quantity: Double): AddLineResult {
        var result = AddLineResult(AddLineResultType.error, "")

        if (OrderLineRepository.find(orderLine.id) != null) {
            val newCalculatedPrice = this.getPriceForCurrentOrder(product, quantity = quantity)
            val modifiedPrice = newCalculatedPrice.unitPrice
            val modifiedDiscount1 = newCalculatedPrice.discount1
            val modifiedDiscount2 = newCalculatedPrice.discount2
            val modifiedDiscount3 = newCalculatedPrice.discount3
            val modifiedDiscountDescription = newCalculatedPrice.getDiscountDescription()
            val modifiedFinalUnitPrice = newCalculatedPrice.finalUnitPrice
            // Line amounts divide the priced quantity by the price factor when it is at least 1,
            // and by 1 otherwise. Example: quantity2 10, factor 100 and unit price 50 give 10 /
            // 100 × 50 = 5. A factor of 0.5 is treated as 1, giving 500.
            val modifiedSubtotal = newCalculatedPrice.quantity2 / (if (newCalculatedPrice.priceFactor >= 1) newCalculatedPrice.priceFactor else 1.0) * newCalculatedPrice.unitPrice
            val modifiedTotal = newCalculatedPrice.quantity2 / (if (newCalculatedPrice.priceFactor >= 1) newCalculatedPrice.priceFactor else 1.0) * newCalculatedPrice.finalUnitPrice
            val modifiedPriceList = newCalculatedPrice.priceList

            //Setting up the new values
            OrderLineRepository.manuallyAlterPrice(false, orderLine, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, modifiedPrice, modifiedDiscount1, modifiedDiscount2, modifiedDiscount3, modifiedDiscountDescription, modifiedFinalUnitPrice, modifiedSubtotal, modifiedTotal, modifiedPriceList)

            //Recalculating totals
            this.calculateTotals(orderLine.orderInternalID)
            result.type = AddLineResultType.succes
        }
        return result
    }

    /**
     * Manual change of price or discounts; each null argument keeps the line's current value.
     */
    fun manuallyAlterPriceAndDiscount(orderLine: OrderLine, product: Product, quantity: Double, modifiedPrice: Double?, modifiedDiscount1: Double?, modifiedDiscount2: Double?, modifiedDiscount3: Double?): AddLineResult {
        return this.manuallyAlterPriceDiscountOrPriceList(orderLine, product, quantity, modifiedPrice, modifiedDiscount1, modifiedDiscount2, modifiedDiscount3, null)
    }

    /**
     * Manual change of price list: the line is repriced from the chosen list only.
     */
    fun manuallyAlterPriceList(orderLine: OrderLine, product: Product, quantity: Double, modifiedPriceList: PriceList?): AddLineResult {
        return this.manuallyAlterPriceDiscountOrPriceList(orderLine, product, quantity, null, null, null, null, modifiedPriceList, true)

    }

    /**
     * Shared path for manual price, discount and price list changes. Quantity rules come first:
     * zero is rejected, and a non-zero maximum sale quantity caps it. The minimum applies only to
     * positive quantities, so negative ones skip it. The catalog price for the quantity is saved
     * as the original values next to the modified ones, and then totals are rebuilt.
     */
    private fun manuallyAlterPriceDiscountOrPriceList(orderLine: OrderLine, product: Product, quantity: Double, modifiedPrice: Double?, modifiedDiscount1: Double?, modifiedDiscount2: Double?, modifiedDiscount3: Double?, modifiedPriceList: PriceList?, priceListHasBeenModified: Boolean = false): AddLineResult {

        val appRes = AppDelegate.res
        if (quantity == 0.0) {
            return AddLineResult(AddLineResultType.error, appRes.getString(R.string.Cannot_add_line_with_quantity) + " 0" + product.unitBilling)
        } else if (product.maxUnitSale != 0.0 && quantity > product.maxUnitSale) {
            // The message uses the translated product name when there is one.
            return AddLineResult(AddLineResultType.error, String.format(appRes.getString(R.string.Cannot_add_xxx_max_unit_sale_yyy), product.nameTranslation ?: product.name, GeneralUtils.formatQuantity(product.maxUnitSale)))
        } else if (quantity > 0 && quantity < product.minUnitSale) {
            return AddLineResult(AddLineResultType.error, String.format(appRes.getString(R.string.Cannot_add_xxx_min_unit_sale_yyy), product.nameTranslation ?: product.name, GeneralUtils.formatQuantity(product.minUnitSale)))
        } else {
            var result = AddLineResult(AddLineResultType.error, "")

            OrderLineRepository.find(orderLine.id)?.let { lineToModify ->

                // Price the line would get without manual changes
                val newCalculatedPrice = this.getPriceForCurrentOrder(product, quantity = quantity)
                // Original amounts use the price's own quantity2, while the modified amounts below
                // use the quantity passed in.
                val originalUnitPrice = newCalculatedPrice.unitPrice
                val originalDiscount1 = newCalculatedPrice.discount1
                val originalDiscount2 = newCalculatedPrice.discount2
                val originalDiscount3 = newCalculatedPrice.discount3
                val originalDiscountDescription = newCalculatedPrice.getDiscountDescription()
                val originalFinalUnitPrice = newCalculatedPrice.finalUnitPrice
                val originalSubTotal = newCalculatedPrice.quantity2 / (if (newCalculatedPrice.priceFactor >= 1) newCalculatedPrice.priceFactor else 1.0) * newCalculatedPrice.unitPrice
                val originalTotal = newCalculatedPrice.quantity2 / (if (newCalculatedPrice.priceFactor >= 1) newCalculatedPrice.priceFactor else 1.0) * newCalculatedPrice.finalUnitPrice

                val modifiedPriceT: Price
                if (priceListHasBeenModified) {
                    // With a changed list, the price is searched in that list only, and a null
                    // list code is accepted as an explicit choice.
                    modifiedPriceT = this.getPriceForCurrentOrder(product, modifiedPriceList?.code, true, true, quantity)
                } else {
                    // Otherwise the price is rebuilt from the line. Each override replaces the
                    // stored value, the final unit price is recomputed from the three discounts,
                    // and the line's stored price list is kept.
                    modifiedPriceT = Price()
                    modifiedPriceT.unitPrice = modifiedPrice ?: lineToModify.unitPrice
                    modifiedPriceT.discount1 = modifiedDiscount1 ?: lineToModify.discount1
                    modifiedPriceT.discount2 = modifiedDiscount2 ?: lineToModify.discount2
                    modifiedPriceT.discount3 = modifiedDiscount3 ?: lineToModify.discount3
                    modifiedPriceT.finalUnitPrice = CommonCatalogController.applyDiscounts(modifiedPriceT.unitPrice, modifiedPriceT.discount1, modifiedPriceT.discount2, modifiedPriceT.discount3)
                    modifiedPriceT.priceList = if (lineToModify.priceListCode != null) CartController.sharedInstance().getPriceListByCode(lineToModify.priceListCode!!) else null
                }

                // Same factor rule as above. For the rebuilt Price no factor is set here, so the
                // Price default applies.
                val modifiedSubTotal = quantity / (if (modifiedPriceT.priceFactor >= 1) modifiedPriceT.priceFactor else 1.0) * modifiedPriceT.unitPrice
                val modifiedTotal = quantity / (if (modifiedPriceT.priceFactor >= 1) modifiedPriceT.priceFactor else 1.0) * modifiedPriceT.finalUnitPrice

                //Setting up the modified values
                OrderLineRepository.manuallyAlterPrice(true, orderLine, originalUnitPrice, originalDiscount1, originalDiscount2, originalDiscount3, originalDiscountDescription, originalFinalUnitPrice, originalSubTotal, originalTotal, modifiedPriceT.unitPrice, modifiedPriceT.discount1, modifiedPriceT.discount2, modifiedPriceT.discount3, modifiedPriceT.getDiscountDescription(), modifiedPriceT.finalUnitPrice, modifiedSubTotal, modifiedTotal, modifiedPriceT.priceList)
                //Recalculating totals
                this.calculateTotals(orderLine.orderInternalID)

                result.type = AddLineResultType.succes

            }
                    ?: run {
                        // A line deleted in the meantime gives an error result with a localized
                        // not-found message.
                        result.message = appRes.getString(R.string.Line_to_mofify_not_found)
                    }
            return result
        }
    }

    fun findTax(code: String): Tax? {
        val clause = arrayOf(Clause("AND", "code=${sqlStringLiteral(code)}"))
        // When several taxes share the code, the one with the lowest type is returned.
        return TaxesRepository.get(clause, "type ASC").firstOrNull()
    }

    /**
     * Wraps a value in single quotes and doubles every quote inside it, so O'Brien becomes
     * 'O''Brien' in the clause text.
     */
    private fun sqlStringLiteral(value: String): String {
        return "'" + value.replace("'", "''") + "'"
    }


    fun getEveryItemQuantityForCurrentOrder(): HashMap<String, ItemQuantityInCartWithUnit> {
        return OrderLineRepository.getEveryItemQuantityInOrder(currentOrderID)
    }

    fun getProductItemQuantityForCurrentOrder(productGUID: String): ItemQuantityInCartWithUnit? {
        return OrderLineRepository.getProductItemQuantityInOrder(currentOrderID, productGUID)
    }

    fun howManyItemsInCurrentOrder(product: Product): ItemQuantityInCartWithUnit? {
        return OrderLineRepository.countItemsInOrderForAGivenProduct(currentOrderID, product.productGUID, true)
    }

    //Comments
    fun createCommentLine(orderID: String? = null, comment: String, editable: Boolean = true, withParentId: String? = null) {
        // Without an orderID the comment goes to the current order. withParentId ties it to an
        // existing line, as the copy loops do with the last standard line.
        OrderLineRepository.createComment(orderInternalID = orderID ?: currentOrderID, comment = comment, editable = editable, withParentId = withParentId)
    }

    fun modifyCommentLine(orderLineId: String, comment: String) { // Search and modify
        OrderLineRepository.modifyComment(orderLineId, comment)
    }

    /**
     * Removes comments by their parent line ID, not by the comment's own ID.
     */
    fun removeCommentLine(withParentId: String) { // Search and delete
        OrderLineRepository.removeComment(withParentId)
    }

    //Price lists
    fun getEligiblePriceLists(): ArrayList<PriceList> { return PriceListRepository.findEligibles() }

    /**
     * Same de-duplication by code as findEligiblesVarious, keeping the first list for each code.
     */
    fun getEligiblePriceListsForAccountVarious(): ArrayList<PriceList> {
        val priceLists = PriceListRepository.getEligiblePriceListsForAccountVarious()
        val filteredPriceLists = ArrayList<PriceList>()
        val addedCodes = ArrayList<String?>()
        for (pl in priceLists) {
            if (!addedCodes.contains(pl.code)) {
                filteredPriceLists.add(pl)
                addedCodes.add(pl.code)
            }
        }
        return filteredPriceLists
    }

    fun getPriceListsCursor(): Cursor? { return PriceListRepository.findEligiblesCursor() }

    fun getPriceListByCode(code: String): PriceList? { return PriceListRepository.findByCode(code) }

    fun getPriceListByGUID(GUID: String): PriceList? { return PriceListRepository.findByGUID(GUID) }

    /**
     * Saves under "<orderID>_cust_sig.png" among the current order's files; getOrderCompleteHTML
     * embeds that file when it exists.
     */
    fun saveSignature(bitmap: Bitmap) {
        val fileData = BitmapUtils.convertBitmapToByteArray(bitmap)
        currentOrderID.let { orderId -> FilesAndMedia.saveOrderFile(orderId, fileData, "${orderId}$CUST_SIGNATURE_FILENAME") }
    }

    /**
     * Uses the current order's ID for both the folder and the file name, so with no current order
     * that part is empty.
     */
    fun saveBusinessCard(bitmap: Bitmap) {
        val fileData = BitmapUtils.convertBitmapToByteArray(bitmap)
        val filename = "${currentOrderID}$CUST_BUSINESS_CARD_FILENAME"
        FilesAndMedia.saveOrderFile(currentOrderID, fileData, filename)
    }

    /**
     * The push runs for the prospects sync item. The order ID and callback are passed to
     * UploadOrderStep.
     */
    fun uploadToServer(orderID: String? = null, callback: (Boolean) -> Unit) {
        SyncOnDemandController.push(null, SyncItem.prospects, isCalledFromGeneralSynchro = false, callback = UploadOrderStep(orderID, this, callback))
    }

    /**
     * Serializes one order for upload. The order must exist and carry rep information, since both
     * are dereferenced with !!. Empty optional codes are sent as JSON null, a missing contact as
     * an empty Contact, and a missing server code as 0.
     */
    internal fun prepareUpload(orderID: String): JsonObject {

        val order = OrderQuoteHistoryController.findByOrderId(orderID)!!
        val orderJson = JsonObject()
        orderJson.addProperty("code", order.id)

        // customer_id is sent only for non-various customers. Various customers are sent by code,
        // name and customer_info.
        if (order.customerInformation != null && !order.customerInformation!!.isVarious() ) orderJson.addProperty("customer_id", order.customerGUID)

        orderJson.addProperty("customer_code", order.customerCode)
        orderJson.addProperty("customer_name", order.customerName)
        order.customerInformation?.let { orderJson.add("customer_info", it.toJSON()) }
        order.contactInformation?.let { orderJson.add("contact_info", it.toJSON(true)) } ?: run { orderJson.add("contact_info", Contact().toJSON(true)) }
        orderJson.add("shipping_address", order.shippingAddress?.toJSON())
        orderJson.add("payment_address", order.paymentAddress?.toJSON())
        orderJson.addProperty("rep_id", order.repGUID)
        orderJson.add("rep_info", order.repInfo!!.toJSON())
        // The same status value is also sent as order_status.
        orderJson.addProperty("status", order.status.value)
        // Whose value can be "" or equal to `order.flag`.
        orderJson.addProperty("flag", order.flag ?: "")
        orderJson.addProperty("ref", order.ref)
        orderJson.addProperty("comments", order.comments)
        orderJson.addProperty("language_used_at_catalog", order.languageUsedAtCatalog)
        orderJson.addProperty("contract", order.contractGUID)
        orderJson.add("lines", getLines(order))
        orderJson.add("totals", getTotals(order))
        orderJson.add("taxes", getTaxes(order))
        orderJson.addProperty("payment_method", order.paymentMethod)
        orderJson.addProperty("payment_method_code", order.paymentMethodCode)
        orderJson.addProperty("order_status", order.status.value)
        orderJson.addProperty("currency", order.currency)
        orderJson.addProperty("currency_symbol", order.currencySymbol)
        orderJson.addProperty("currency_value", order.currencyValue)
        orderJson.addProperty("type", order.type.value)
        orderJson.addProperty("round", order.round)
        orderJson.addProperty("discount", order.discount)
        orderJson.addProperty("cash_discount", order.cashDiscount)
        orderJson.addProperty("costcenter_code", order.costCenterCode)
        orderJson.addProperty("delivery_date", order.deliveryDate)
        orderJson.add("device_information", GeneralUtils.parseJSON(order.deviceInformation))
        orderJson.addProperty("aplica_krtasa1", order.aplicarKrTasa1)
        orderJson.addProperty("aplica_krtasa2", order.aplicarKrTasa2)
        orderJson.addProperty("is_from_bulletin", order.isFromBulletin)
        // Null or empty bulletin and price list codes become JSON null, not "".
        orderJson.addProperty("bulletin_GUID", if (order.bulletinGUID.isNullOrEmpty()) null else order.bulletinGUID)
        orderJson.addProperty("bulletin_code", if (order.bulletinCode.isNullOrEmpty()) null else order.bulletinCode)
        orderJson.addProperty("bulletin_is_billable", order.bulletinIsBillable)
        orderJson.addProperty("is_from_prospect", order.isFromProspect)
        orderJson.addProperty("opportunity", order.opportunityCode)
        orderJson.addProperty("opportunity_id", order.opportunityGUID)
        orderJson.addProperty("origin_entity", order.originEntity?.stringValue ?: "")
        orderJson.addProperty("origin_entity_code", order.originEntityCode)
        orderJson.addProperty("task_id", order.taskGUID)
        orderJson.addProperty("pricelist_code", if (order.priceListCode.isNullOrEmpty()) null else order.priceListCode)
        order.totalToPrint?.let { orderJson.addProperty("subtotal", it) } // If not `null`, we send it to the server. If null, we don't send anything.
        // The local creation time sent is the order's last modification date in yyyyMMddHHmmss
        // format.
        orderJson.addProperty("created_at_local", order.dateModified.dateToString(DateFormat.yyyyMMddHHmmssFormat.format))
        orderJson.addProperty("internalcode", order.serverCode ?: 0)
        orderJson.addProperty("internalcode_pre", order.serverCodePrefix)
        orderJson.addProperty("has_equalization_tax", order.hasEqualizationTax)
        orderJson.addProperty("is_tax_exclude", order.isTaxExclude)
        orderJson.addProperty("show_tax_document", order.showTaxDocument)
        orderJson.add("related_customers", getRelatedAccounts(order))
        return orderJson

    }

    /**
     * One JSON object per related account, in the order the order holds them.
     */
    fun getRelatedAccounts(order: Order) : JsonArray {
        val relatedCustomersArray = JsonArray()
        order.relatedAccounts.forEach {
            relatedCustomersArray.add(it.toJSON())
        }
        return relatedCustomersArray
    }

    /**
     * One object per line. product_id is left out for lines without a product GUID, and sort_order
     * is the line's sort date formatted as yyyyMMddHHmmss.
     */
    fun getLines(order: Order): JsonArray {
        val linesArray = JsonArray()
        for (line in order.lines) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("line", line.id)
            if (line.productGUID.isNotEmpty()) jsonObject.addProperty("product_id", line.productGUID)
            jsonObject.addProperty("code", line.code)
            jsonObject.addProperty("description", line.name)
            jsonObject.addProperty("manufacturer_name", line.manufacturer)
            jsonObject.addProperty("category_name", line.category)
            jsonObject.addProperty("unit_stock", line.unitStock)
            jsonObject.addProperty("unit_billing", line.unitBilling)
            jsonObject.addProperty("quantity_stock", line.quantityStock)
            jsonObject.addProperty("quantity_billing", line.quantityBilling)
            jsonObject.addProperty("quantity_stock_served", line.quantityStockServed)
            jsonObject.addProperty("quantity_billing_served", line.quantityBillingServed)
            jsonObject.addProperty("quantity_stock_canceled", line.quantityStockCanceled)
            jsonObject.addProperty("quantity_billing_canceled", line.quantityBillingCanceled)
            jsonObject.addProperty("work_unit", line.workUnit.value)
            jsonObject.addProperty("unit_price", line.unitPrice)
            jsonObject.addProperty("final_unit_price", line.finalUnitPrice)
            jsonObject.addProperty("discount_description", line.discountDescription)
            jsonObject.addProperty("discount", line.discount1)
            jsonObject.addProperty("discount2", line.discount2)
            jsonObject.addProperty("discount3", line.discount3)
            jsonObject.addProperty("related_line", line.relatedLine)
            jsonObject.addProperty("subtotal", line.subTotal)
            jsonObject.addProperty("total", line.total)
            jsonObject.addProperty("kr_tasas1", line.krTasa1)
            jsonObject.addProperty("kr_tasas2", line.krTasa2)
            jsonObject.addProperty("cost", line.cost)
            jsonObject.addProperty("status", line.status)
            jsonObject.addProperty("sort_order", line.sortOrder.dateToString(DateFormat.yyyyMMddHHmmssFormat.format))
            jsonObject.addProperty("is_service", line.productIsService)
            jsonObject.addProperty("pricelist_code", line.priceListCode)
            // Nested price list and tax details become JSON null when absent.
            jsonObject.add("pricelist_info", line.priceList?.toJSON())
            jsonObject.addProperty("kr_commercial_card", line.krCommercialCard)
            jsonObject.addProperty("kr_commercial_card_dto", line.krCommercialCardDto)
            jsonObject.addProperty("kr_quantity_presen", line.krQuantityPresen)
            jsonObject.addProperty("kr_quantity_presen_desc", line.krQuantityPresenDesc)
            jsonObject.addProperty("kr_is_mat_dep", line.krIsMatDep)
            jsonObject.addProperty("kr_is_mat_fact_ent", line.krIsMatFactEnt)
            jsonObject.addProperty("kr_quantity_entrega", line.krQuantityEntrega)
            jsonObject.addProperty("kr_alb_related", line.krAlbRelated)
            jsonObject.addProperty("kr_product_type", line.krProductType)
            jsonObject.addProperty("kr_prod_is_various", line.krProdIsVarious)
            jsonObject.addProperty("kr_price_factor", line.krPriceFactor)
            jsonObject.addProperty("modified_price", line.modifiedPrice)
            jsonObject.addProperty("original_price", line.originalPrice)
            jsonObject.addProperty("original_dto1", line.originalDiscount1)
            jsonObject.addProperty("original_dto2", line.originalDiscount2)
            jsonObject.addProperty("original_dto3", line.originalDiscount3)
            jsonObject.addProperty("original_discount_description", line.originalDiscountDescription)
            jsonObject.addProperty("original_final_unit_price", line.originalFinalUnitPrice)
            jsonObject.addProperty("original_subtotal", line.originalSubTotal)
            jsonObject.addProperty("original_total", line.originalTotal)
            jsonObject.addProperty("length", line.length)
            jsonObject.addProperty("heigth", line.heigth)
            jsonObject.addProperty("width", line.width)
            jsonObject.addProperty("diameter", line.diameter)
            jsonObject.addProperty("thickness", line.thickness)
            jsonObject.addProperty("weight", line.weight)
            jsonObject.addProperty("ch_length", line.chk_length)
            jsonObject.addProperty("ch_height", line.chk_heigth)
            jsonObject.addProperty("ch_width", line.chk_width)
            jsonObject.addProperty("ch_diameter", line.chk_diameter)
            jsonObject.addProperty("ch_thickness", line.chk_thickness)
            jsonObject.addProperty("ch_weight", line.chk_weight)
            jsonObject.addProperty("tax_code", line.taxCode)
            jsonObject.addProperty("tax_description", line.taxDesc)
            jsonObject.addProperty("tax", line.taxRate )
            jsonObject.addProperty("equalization_tax", line.equalizationTax)
            jsonObject.addProperty("taxType", line.taxType)
            jsonObject.add("tax_info", line.taxInfo?.toJSON())
            jsonObject.addProperty("editable", line.editable)
            linesArray.add(jsonObject)
        }
       return linesArray
    }

    /**
     * Exports every stored total row, including the final total.
     */
    fun getTotals(order: Order): JsonArray {
        val totalsArray = JsonArray()
        for (total in order.totals) {
            val payload = JsonObject()
            payload.addProperty("local_id", total.GUID)
            payload.addProperty("sort_order", total.sorting)
            payload.addProperty("code", total.code)
            payload.addProperty("description", total.description)
            payload.addProperty("text", total.valueText)
            payload.addProperty("value", total.value)
            totalsArray.add(payload)
        }
        return totalsArray
    }

    /**
     * Exports each stored tax row with both its numeric and its formatted values.
     */
    fun getTaxes(order: Order): JsonArray {
        val taxesArray = JsonArray()
        for (tax in order.taxes ) {
            val payload = JsonObject()
            payload.addProperty("local_id", tax.GUID)
            payload.addProperty("type", tax.type)
            payload.addProperty("code", tax.code)
            payload.addProperty("description", tax.description)
            payload.addProperty("base", tax.base)
            payload.addProperty("base_text", tax.baseText)
            payload.addProperty("rate", tax.rate)
            payload.addProperty("rate_text", tax.rateText)
            payload.addProperty("value", tax.value)
            payload.addProperty("value_text", tax.valueText)
            payload.addProperty("has_equalization_tax", tax.hasEqualizationTax)
            payload.addProperty("equalization_value", tax.equalizationValue)
            payload.addProperty("equalization_value_text", tax.equalizationValueText)
            payload.addProperty("equalization_rate", tax.equalizationRate)
            payload.addProperty("equalization_rate_text", tax.equalizationRateText)
            payload.addProperty("sort_order", tax.sorting)
            taxesArray.add(payload)
        }
        return taxesArray
    }

    /**
     * Renders the order as HTML from a Mustache template stored as a resource, for PDF output.
     * Totals are rebuilt first so the rendered rows match the lines, which also refreshes the cart
     * fields. Returns "" when the order is missing, or when neither the language template nor the
     * English fallback exists.
     */
    fun getOrderCompleteHTML(context: Context, orderID: String): String {
        // Building the view to be used as HTML content to generate and save a PDF
        calculateTotals(orderID)
        val order = getOrder(orderID) ?: return ""
        // A logged-in company is required.
        val appCompany = LoginController.sharedInstance().loggedInCompany!!
        val customer = order.customerInformation

        // An empty catalog language becomes "en" on the loaded order. The language also picks the
        // template: "es" gives template_quote_es for quotes and template_order_es for other types.
        order.languageUsedAtCatalog = if (order.languageUsedAtCatalog.isEmpty()) "en" else order.languageUsedAtCatalog
        val orderTemplate = "template_order_${order.languageUsedAtCatalog}"
        val actualTemplateName = if (order.type == OrderType.quote) "template_quote_${order.languageUsedAtCatalog}" else orderTemplate

        val mustacheValue = HashMap<String, Any?>()
        // Fixed 700px page width injected into the template.
        mustacheValue.put("special_css", "html,body{width: 700px; margin: 0 auto;padding: 10px 0;}")

        val logoPath = File(FilesAndMedia.getGenericDocPath() + "/" +appCompany.companyUserGUID+ "_logo."+appCompany.getLogoExt())
        // The company logo is embedded when its file exists; otherwise getStrBase64 receives null.
        mustacheValue.put("logo_uri", GeneralUtils.getStrBase64(context,  if (logoPath.exists()) logoPath.absolutePath else null ))
        // Header lines come from the company field split on CRLF.
        mustacheValue.put("document_header", appCompany.field.split("\r\n"))

        // unique_code is "-" when there is no server code or it is not positive. Otherwise the
        // prefix and code are joined by separateTextBy with an empty separator, and a bulletin
        // code appends " - WorkOrder <code>".
        when (val orderCode = order.serverCode) {
            null -> mustacheValue.put("unique_code", "-")
            else -> when (orderCode>0) {
                true -> {
                    var uniqueCode = order.serverCodePrefix.separateTextBy(orderCode.toString(), "")
                    if (!order.bulletinCode.isNullOrEmpty()) uniqueCode = uniqueCode + " - WorkOrder " + order.bulletinCode
                    mustacheValue.put("unique_code", uniqueCode)
                }
                else -> mustacheValue.put("unique_code", "-")
            }
        }

        // A non-empty delivery date must parse, because the parsed Date is dereferenced with !!.
        if ( order.deliveryDate.isNotEmpty() ) { mustacheValue.put("delivery_date", order.deliveryDate.stringToDate()!!.dateToString(DateFormat.humanReadableDate.format, TimeZoneType.local)) }

        //Customer info
        val customerInfo = HashMap<String, Any?>()

        // customer_info is set only when the order has customer details. The payment and shipping
        // maps below are always set, empty when the address is missing.
        customer?.let {
            customerInfo.put("fiscal_name", it.fiscalName)
            customerInfo.put("code", it.code)
            customerInfo.put("vat_number", it.vat)
            customerInfo.put("fiscal_name", it.fiscalName)
            customerInfo.put("comercial_name", it.commercialName)
            customerInfo.put("description" , it.description)
            customerInfo.put("payment_method", order.paymentMethod)
            customerInfo.put("status", it.status.toString())
            customerInfo.put("address", it.address)
            customerInfo.put("address_2", it.address2)
            customerInfo.put("city", it.city)
            customerInfo.put("zip", it.zip)
            customerInfo.put("country", it.country)
            customerInfo.put("country_code", it.countryCode)
            customerInfo.put("state", it.region)
            customerInfo.put("state_code", it.regionCode)
            customerInfo.put("telephone", it.tel1)
            customerInfo.put("telephone_2", it.tel2)
            customerInfo.put("email", it.email)
            customerInfo.put("latitude", it.latitude?.toString())
            customerInfo.put("longitude", it.longitude?.toString())
            customerInfo.put("pricelist", it.priceListCode)
            mustacheValue.put("customer_info", customerInfo)
        }

        //Payment address
        val paymentAddressInfo = HashMap<String, Any?>()
        order.paymentAddress?.let {
            paymentAddressInfo.put("description", it.description)
            paymentAddressInfo.put("address", it.address)
            paymentAddressInfo.put("address_2", it.address2)
            paymentAddressInfo.put("city", it.city)
            paymentAddressInfo.put("zip", it.zip)
            paymentAddressInfo.put("country", it.country)
            paymentAddressInfo.put("country_code", it.countryCode)
            paymentAddressInfo.put("state", it.region)
            paymentAddressInfo.put("state_code", it.regionCode)
            paymentAddressInfo.put("telephone", it.tel1)
            paymentAddressInfo.put("telephone_2", it.tel2)
            paymentAddressInfo.put("email", it.email)
            paymentAddressInfo.put("latitude", it.latitude?.toString())
            paymentAddressInfo.put("longitude", it.longitude?.toString())
            paymentAddressInfo.put("code", it.code)
        }
        mustacheValue.put("payment_address", paymentAddressInfo)

        //Shipping address
        val shippingAddressInfo = HashMap<String, Any?>()
        order.shippingAddress?.let {
            shippingAddressInfo.put("description", it.description)
            shippingAddressInfo.put("address", it.address)
            shippingAddressInfo.put("address_2", it.address2)
            shippingAddressInfo.put("city", it.city)
            shippingAddressInfo.put("zip", it.zip)
            shippingAddressInfo.put("country", it.country)
            shippingAddressInfo.put("country_code", it.countryCode)
            shippingAddressInfo.put("state", it.region)
            shippingAddressInfo.put("state_code", it.regionCode)
            shippingAddressInfo.put("telephone", it.tel1)
            shippingAddressInfo.put("telephone_2", it.tel2)
            shippingAddressInfo.put("email", it.email)
            shippingAddressInfo.put("latitude", it.latitude?.toString())
            shippingAddressInfo.put("longitude", it.longitude?.toString())
            shippingAddressInfo.put("code", it.code)
        }
        mustacheValue.put("shipping_address", shippingAddressInfo)

        //Ref
        mustacheValue.put("ref", if (order.ref.isEmpty()) "-" else order.ref)

        //Rep info
        val repInfo = HashMap<String, Any?>()
        // Rep and contact maps stay empty when the order lacks that information.
        if (order.repInfo != null) {
            repInfo.put("firstname", order.repInfo!!.firstName)
            repInfo.put("lastname", order.repInfo!!.lastName)
            repInfo.put("mail", order.repInfo!!.email)
            repInfo.put("code", order.repInfo!!.code)
        }

        mustacheValue.put("rep_info", repInfo)
        mustacheValue.put("currency", order.currency)
        mustacheValue.put("date_added", order.dateModified.dateToString(UserSettings.dateFormat(), TimeZoneType.local))

        //Contact info
        val contactInfo = HashMap<String, Any?>()
        if (order.contactInformation != null) {
            contactInfo.put("firstname", order.contactInformation!!.firstName)
            contactInfo.put("lastname", order.contactInformation!!.lastName)
            contactInfo.put("code", order.contactInformation!!.code)
            // name joins first and last name with a space via separateTextBy.
            contactInfo.put("name", order.contactInformation!!.firstName.separateTextBy(order.contactInformation!!.lastName, " "))
        }
        mustacheValue.put("contact_info", contactInfo)

        //multiunit
        mustacheValue.put("multiunit", UserSettings.showSecondStockColumn())

        //Lines
        val linesArray = ArrayList<HashMap<String, Any?>>()
        // Comment lines, with code "*", carry only their text, so the template tells them apart by
        // code.
        for (line in order.lines) {
            val lineHashMap = HashMap<String, Any?>()
            if (line.code == "*") { // Comment lines
                lineHashMap.put("code", "*")
                lineHashMap.put("comment", line.name)
            } else {
                lineHashMap.put("code", line.code)
                // image is an empty placeholder set only when images are enabled;
                // show_image_document is always passed.
                if (order.showImageDocument == 1) lineHashMap.put("image", "")
                lineHashMap.put("show_image_document", order.showImageDocument)
                // Dimensions follow the name on a new line.
                lineHashMap.put("description", line.name.separateTextBy(line.getDimensions(), "</br>"))
                lineHashMap.put("quantity_stock", GeneralUtils.formatQuantity(line.quantityStock))
                lineHashMap.put("unit_stock", line.unitStock)
                lineHashMap.put("quantity_billing", GeneralUtils.formatQuantity(line.quantityBilling))
                lineHashMap.put("units", GeneralUtils.formatQuantity(line.quantityBilling))
                // An empty discount description prints as "0%".
                lineHashMap.put("discount_description", if (line.discountDescription.isEmpty()) "0%" else line.discountDescription)
                lineHashMap.put("unit_price_text", GeneralUtils.formatPrice(line.unitPrice))
                lineHashMap.put("total_text", GeneralUtils.formatLineTotal(line.total))
            }
            linesArray.add(lineHashMap)
        }
        mustacheValue.put("lines", linesArray)

        //Sign
        val signFile = File(FilesAndMedia.getOrdersPath(orderID) +orderID+CUST_SIGNATURE_FILENAME)
        // The signature file is decoded and re-encoded as PNG at quality 100, then embedded as a
        // data URI.
        if ( signFile.exists() ) {
            val bmp = BitmapFactory.decodeFile(signFile.absolutePath)
            val baos = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val byteArray: ByteArray = baos.toByteArray()
            mustacheValue.put("sign_uri", "data:image/png;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT))
            baos.close()
        }

        //Totals
        val totals = ArrayList<HashMap<String, Any?>>()
        for (total in order.totals ) {
            // The total row is left out of this list and shown separately as final_total.
            if (total.code != TotalTag.total.stringValue) {
                val totalHashMap = HashMap<String, Any?>()
                // The row description is the string resource whose name equals the total's code,
                // read in the order's catalog language.
                totalHashMap.put("description", GeneralUtils.getStringByLocal(context ,context.resources.getIdentifier(total.code , "string",context.packageName), order.languageUsedAtCatalog))
                totalHashMap.put("text", total.valueText)
                totals.add(totalHashMap)
            }
        }
        mustacheValue.put("totals", totals)
        val mustacheTotal =  findOrderTotalByCode(order.id, TotalTag.total.stringValue)
        mustacheTotal?.let {
            mustacheValue.put("final_total", it.valueText)
        }

        //Taxes
        mustacheValue.put("has_equalization_tax", order.hasEqualizationTax)
        val taxes = ArrayList<HashMap<String, Any?>>()
        for (tax in order.taxes) {
            val taxHashMap = HashMap<String, Any?>()
            taxHashMap.put("base_text", tax.baseText)
            taxHashMap.put("rate_text", tax.rateText)
            taxHashMap.put("value_text", tax.valueText)
            taxHashMap.put("value", tax.value)
            taxHashMap.put("equalization_rate_text", tax.equalizationRateText)
            taxHashMap.put("equalization_value_text", tax.equalizationValueText)
            taxHashMap.put("equalization_value", tax.equalizationValue)
            // Adds the tax and equalization amounts; for example 21 + 5.2 gives 26.2.
            val sum = tax.value + tax.equalizationValue
            taxHashMap.put("sum", GeneralUtils.formatLineTotal(sum))
            taxHashMap.put("has_equalization_tax", tax.hasEqualizationTax)
            taxes.add(taxHashMap)
        }
        mustacheValue.put("taxes", taxes)
        // Taxes are hidden whenever the order has none, whatever the order's flag says.
        mustacheValue.put("show_tax_document", if (order.taxes.size == 0 ) 0 else order.showTaxDocument)

        // Falls back to the English template of the same type when the language-specific one is
        // missing.
        ResourceRepository.findElegible(actualTemplateName)?.let {
            return Mustache.compiler().compile(it.content).execute(mustacheValue)
        } ?: run {
            ResourceRepository.findElegible(if (order.type == OrderType.quote) "template_quote_en" else "template_order_en")?.let {
                return Mustache.compiler().compile(it.content).execute(mustacheValue)
            } ?: return ""
        }
    }

    /**
     * Removes characters unwanted in file names; for example "A/B Co., Ltd." becomes "ABCoLtd".
     */
    fun sanitizeString(string: String): String {
        return string
            .replace("/", "")
            .replace("*", "")
            .replace(" ", "")
            .replace("<", "")
            .replace(">", "")
            .replace("?", "")
            .replace("%", "")
            .replace("|", "")
            .replace(".", "")
            .replace(":", "")
            .replace(",", "")
    }

    /**
     * Prints the order's WebView to a PDF in the order's folder. An empty orderID means the
     * current order. When the order is not found nothing happens and the callback is never called.
     */
    fun savePDF(activity: Activity, context: Context, webView: WebView, orderID:String = "", callback: (success: Boolean, filePath: String) -> Unit) {

        val orderIDToSave = if (orderID.isNotEmpty()) orderID else currentOrderID
        val order = OrderQuoteHistoryController.findByOrderId(orderIDToSave)

        if (order != null) {

            val orderTypeName = if(order.type == OrderType.order) context.getString(R.string.Order) else context.getString(R.string.Quote)
            // The customer part is mainName after sanitizing, or "" without customer information.
            val customerName = sanitizeString(order.customerInformation?.mainName ?: "")
            val filename = "$orderTypeName-$customerName.pdf"

            // Server code of the order, empty if it has none
            val serverCode = OrderRepository.getServerCode(orderIDToSave)

            // With a server code the file is "<type>-<code>-<customer>.pdf"; without one it is
            // "<type>-<customer>.pdf".
            val filenameWithCode =
                if (serverCode.isNotEmpty()) "$orderTypeName-$serverCode-$customerName.pdf" else filename

            val toFilePath = FilesAndMedia.getOrdersPath(orderIDToSave)+filenameWithCode

            // Both the default PDF and any earlier file with the target name are removed first,
            // and failures are ignored.
            try{ File(FilesAndMedia.getOrdersPath(orderIDToSave)+FilesAndMedia.DEFAULT_ORDER_PDF_NAME).delete() }catch (e: Exception){}
            try{ File(toFilePath).delete() }catch (e: Exception){}

            // The dialog is passed to SavePdfCallback together with the caller's callback and the
            // target path.
            val loadingDialog = LoadingDialog(context)
            // The dialog is shown before the print job starts.
            loadingDialog.startLoadingDialog()
            WebViewToPdf.createWebPrintJob(
                activity,
                webView,
                File(FilesAndMedia.getOrdersPath(orderIDToSave)),
                filenameWithCode,
                SavePdfCallback(loadingDialog, callback, toFilePath)
            )
        }
    }

    /**
     * Builds a standalone HTML catalog of the given products, one page table per group of
     * numOfProductsPerPage. Each page header shows the company logo, the user, the date and a page
     * counter. Up to four product slots are filled per page, alternating the two block layouts.
     * The page size must be positive, as the stepped loop requires it.
     */
    @Throws(IOException::class)
    fun shareProducts(
        context: Context,
        products: ArrayList<Product>,
        language: String ,
        numOfProductsPerPage: Int = 2
    ): String {

        var productsPerPage = numOfProductsPerPage
        var html = "<!DOCTYPE html><head><title>${context.getString(R.string.Catalog)}</title>"
        html+="<style>" +
                "body{" +
                "font-family:HelveticaNeue-Medium;" +
                "color:#000000;" +
                "padding:0px;" +
                "margin:0px;" +
                "}"
        html+="</style>"
        html+="</head>"
        html += "<html>"
        html += "<body>"

        val appCompany = LoginController.sharedInstance().loggedInCompany!!
        val logoPath = File(
            FilesAndMedia.getGenericDocPath() + "/" + appCompany.companyUserGUID + "_logo." + appCompany.getLogoExt()
        )
        val logoBase64 = GeneralUtils.getStrBase64(
            context,
            if (logoPath.exists()) logoPath.absolutePath else null,
            false
        )
        val user = LoginController.sharedInstance().loggedInUser!!

        // Pages round up: 5 products at 2 per page give ceil(2.5) = 3 pages.
        val numberOfPages = ceil(products.size.toDouble() / productsPerPage).toInt()

        // i is the index of each page's first product, so 0, 2 and 4 for 5 products at 2 per page.
        // The page number shown is i / perPage + 1.
        for (i in products.indices step productsPerPage) {

            html += "<table width='765' height='990' cellpadding='0' cellspacing='0' style='vertical-align:top;'>"
            html += "<tr><td height='20'>" + "" + "</td></tr>"
            html += "<tr>"
            html += "<td style='vertical-align:top;'>"
            html += "<table width='100%' cellpadding='0' cellspacing='0' height= '100' style='padding:10px;border:0px solid;background:none repeat scroll 0 0 #D9D9D9;-moz-border-radius: 5px;-webkit-border-radius: 5px;'>"
            html += "<tr id='logo'>"
            html += "<td width='1%' style='text-align:left;'><img style='-moz-border-radius: 5px;-webkit-border-radius: 5px;' "

            html += "src='$logoBase64' width='100' alt=''/></td>"

            html += "<td style='text-align:left;vertical-align:top'>"
            html += "<table style='text-align:left;padding-left:10px' cellpadding='0' cellspacing='0'>"
            html += "<tr><td><span style='font-size:25px;'>${appCompany.name}</span></td></tr>"
            html += "<tr><td><span style='font-size:20px;'>${user.firstName} ${user.lastName}</span></td></tr>"
            html += "<tr><td><span style='font-size:16px;'>${user.email}</span></td></tr>"
            html += "<tr><td><span style='font-size:16px;'>${Date().dateToString(UserSettings.dateFormat(), TimeZoneType.local)}</span></td></tr>"
            html += "</table>"
            html += "</td>"
            html += "<td width='1%' style='text-align:center;vertical-align:middle'>" +
                    "<span style='font-size:50px;'>${((i / productsPerPage) + 1)}/$numberOfPages</span></br>" +
                    "</td>"
            html += "</tr>"
            html += "</table>"
            html += "<table height='14'>" + "" + "</table>"


            html += "<table width='100%' cellpadding='0' cellspacing='0'>"

            //Right
            html += "<tr>"
            html += "<td>"
            if (productsPerPage >= 1){
                html += getProductDetailsRight(context, products[i], language)
            }
            //Left
            if (productsPerPage >= 2 && i+1 < products.size){
                // Each later slot checks the list bounds, so the last page can be partly filled.
                html += getProductDetailsLeft(context, products[i+1], language)
            }
            //Right
            if (productsPerPage >= 3 && i+2 < products.size){
                html += getProductDetailsRight(context, products[i+2], language)
            }
            //Left
            if (productsPerPage >= 4 && i+3 < products.size){
                html += getProductDetailsLeft(context, products[i+3], language)
            }
            html += "</td>"
            html += "</tr>"
            html += "</table>"

            html += "</td>"
            html += "</tr>"
            html += "</table>"
            // A page break follows every page table.
            html+="<p style='page-break-after:always;'></p>"
        }
        html += "</body></html>"

        return html
    }

    /**
     * Product block with the image on the left and the name, SKU and description on the right.
     */
    @Throws(IOException::class)
    private fun getProductDetailsRight(
        context: Context,
        product: Product,
        language: String
    ): String {
        var html = ""

        // Starts from whatever getStrBase64 returns for a null path, used when no product image is
        // found.
        var productImagePath = GeneralUtils.getStrBase64(
            context,
            null,
            false
        )

        // Uses the product's own image when it has one and its URL resolves. Otherwise, with the
        // group photo setting on, it uses the image of the product whose code is this product's
        // grouping code.
        if (product.productImage != null) {
            MediaController.sharedInstance().getProductImageURL(product)?.let {
                productImagePath = GeneralUtils.getStrBase64(
                    context,
                    it.path,
                    false
                )
            }
        } else {
            if ( UserSettings.showGroupPhoto() ) {
                CatalogController.sharedInstance().findProductByCode(product.groupingCode)
                    ?.let {
                        MediaController.sharedInstance()
                            .getProductImageURL(it)?.let {
                                productImagePath =
                                    GeneralUtils.getStrBase64(
                                        context,
                                        it.path,
                                        false
                                    )
                            }
                    }
            }
        }

        html+="<table width='100%' cellpadding='0' cellspacing='0' border='0' >"
        html+="<tr>"
        html+="<td width='185' height='185' style='padding-right:10px;vertical-align:center'>"

        // object-fit comes from the user's image display mode setting.
        html+="<img style='background:#D9D9D9;object-fit:${UserSettings.imageDisplayMode().modeHTML};-moz-border-radius: 5px;-webkit-border-radius: 5px;' src='$productImagePath' height='185' width='185' alt=''/>"

        html+="</td>"
        html+="<td style='vertical-align:top;'>"
        html+="<table width='100%' cellpadding='0' cellspacing='0' border='0'>"

        // Name
        val name = product.name
        html += "<tr>"
        html+="<td height='40' style='background:none repeat scroll 0 0 #D9D9D9;padding:10px 0 0 20px;vertical-align:top;'><p style='margin-top:3px;'>$name</p></td>"
        html+="</tr>"

        // Code
        val code = product.code
        html+="<tr>"
        // Labels come from the "SKU" and "Description" string resources in the requested language,
        // in uppercase.
        val sku = GeneralUtils.getStringByLocal(context, context.resources.getIdentifier("SKU", "string", context.packageName), language).uppercase()
        html+="<td height='40' style='background:none repeat scroll 0 0;padding:10px 0 0 15px;vertical-align:top;'><p style='margin-top:3px;'>$sku: $code</p></td>"
        html+="</tr>"

        // Description
        if (product.description.isNotEmpty()) {

            // CRLF line breaks become spaces so the description stays one paragraph.
            val description = product.description.replace("\r\n"," ")
            html+="<tr>"

            html+="<td height='100' style='background:none repeat scroll 0 0 ;padding:10px 0 0 15px;vertical-align:top;max-height:140px'><p style='margin-top:3px;text-overflow: ellipsis;'>${GeneralUtils.getStringByLocal(context, context.resources.getIdentifier("Description", "string", context.packageName), language).uppercase()}: $description</p></td>"

            html+="</tr>"
        }

        html+="</table>"
        html+="</td>"
        html+="</tr>"
        html += "</table>"

        return html
    }

    /**
     * Mirror layout with the text on the left at 75% width and the image on the right, using the
     * same image fallback.
     */
    @Throws(IOException::class)
    private fun getProductDetailsLeft(
        context: Context,
        product: Product,
        language: String
    ): String {
        var html = ""

        var productImagePath = GeneralUtils.getStrBase64(
            context,
            null,
            false
        )

        if (product.productImage != null) {
            MediaController.sharedInstance().getProductImageURL(product)?.let {
                productImagePath = GeneralUtils.getStrBase64(
                    context,
                    it.path,
                    false
                )
            }
        } else {
            if ( UserSettings.showGroupPhoto() ) {
                CatalogController.sharedInstance().findProductByCode(product.groupingCode)
                    ?.let {
                        MediaController.sharedInstance().getProductImageURL(it)?.let {
                            productImagePath = GeneralUtils.getStrBase64(context, it.path, false)
                        }
                    }
            }
        }

        html+="<table width='100%' cellpadding='0' cellspacing='0'' border='0' >"
        html+="<tr>"
        html+="<td style='vertical-align:top;' width='75%'>"
        html+="<table width='100%' cellpadding='0' cellspacing='0' border='0'>"

        // Name
        val name = product.name
        html += "<tr>"
        html+="<td height='40' style='background:none repeat scroll 0 0 #D9D9D9;padding:10px 0 0 20px;vertical-align:top;'><p style='margin-top:3px;'>$name</p></td>"
        html+="</tr>"

        // Code
        val code = product.code
        html+="<tr>"
        val sku = GeneralUtils.getStringByLocal(context, context.resources.getIdentifier("SKU", "string", context.packageName), language).uppercase()
        html+="<td height='40' style='background:none repeat scroll 0 0;padding:10px 0 0 15px;vertical-align:top;'><p style='margin-top:3px;'>$sku: $code</p></td>"
        html+="</tr>"

        // Description
        if (product.description.isNotEmpty()) {

            val description = product.description.replace("\r\n"," ")
            html+="<tr>"

            html+="<td height='100' style='background:none repeat scroll 0 0;padding:10px 0 0 15px;vertical-align:top;'><p style='margin-top:3px;'>${GeneralUtils.getStringByLocal(context, context.resources.getIdentifier("Description", "string", context.packageName), language).uppercase()}: $description</p></td>"
            html+="</tr>"
        }

        html+="</table>"
        html+="</td>"

        html+="<td width='185' height='185' style='padding-left:10px;vertical-align:center'>"

        html+="<img style='background:#D9D9D9;object-fit: ${UserSettings.imageDisplayMode().modeHTML}; -moz-border-radius: 5px;-webkit-border-radius: 5px;' src='$productImagePath' height='185' width='185' alt=''/>"

        html+="</td>"
        html+="</tr>"
        html += "</table>"

        return html
    }
}
