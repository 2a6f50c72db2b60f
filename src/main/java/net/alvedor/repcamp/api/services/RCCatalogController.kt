/*
 * Prices one product for one account by layering sources onto a single Price object: first the
 * product's own price and discount, then, if the account (or the catalogue account used when none
 * is given) has an eligible price list, that list's simple line, then its quantity ranks, then a
 * bonus line. Each step writes into the same Price, so later steps override earlier ones, and
 * finalUnitPrice is recomputed after the simple and rank steps. Quantities are converted once up
 * front, and rank and bonus checks compare against the billing quantity.
 */
package net.alvedor.repcamp.api.services

import kotlin.math.floor

import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.PriceListLineRepository
import net.alvedor.repcamp.db.repositories.PriceListRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.domain.company.PriceListLine
import net.alvedor.repcamp.domain.company.PriceListType
import net.alvedor.repcamp.domain.company.PriceOrigin
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.Quantity
import net.alvedor.repcamp.domain.company.RankOrigin
import net.alvedor.repcamp.domain.company.UserSettings

/**
 * Holds no fields: every call reads repositories, UserSettings and its arguments and builds a
 * fresh Price.
 */
class RCCatalogController : CatalogControllerProtocol {
    override fun getPrice(
        givenAccount: Account?,
        givenPriceListCode: String?,
        acceptExplicitNilPriceList: Boolean,
        limitFindPriceOnlyToPriceList: Boolean,
        givenProduct: Product,
        givenQuantity: Double
    ): Price {
        var customer = givenAccount
        val quantity = CommonCatalogController.calculateQuantityStockAndBilling(givenProduct, givenQuantity)
        val price = Price()
        if (customer == null) {
            customer = AccountRepository.findByCode(UserSettings.clienteCatalogo())
            if (customer != null) {
                price.fromCatalogCustomer = true
            }
        }

        Logger.sharedInstance.trace(LogLevel.debugPrice, "********************************* GetPrice *********************************", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, if (customer != null) "Customer: ${customer.fiscalName}" else "No Customer Selected", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Product: ${givenProduct.code} - ${givenProduct.descriptionTranslation ?: givenProduct.description}", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Quantity introduced by the user: $givenQuantity", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "****************************************************************************", AuditLogArea.price)

        // A negative billing quantity returns a Price with no defaults applied, carrying at most
        // the catalogue flag set just above.
        if (quantity.billing < 0) {
            return price
        }

        // Set default values
        setDefaultPriceValues(givenProduct, quantity, price)
        // setDefaultPriceValues clears fromCatalogCustomer, so the flag is restored here: true
        // only when no account was passed and the catalogue account was found.
        price.fromCatalogCustomer = givenAccount == null && customer != null

        customer?.let { customer2 ->
            Logger.sharedInstance.trace(LogLevel.debugPrice, "Account exists: $customer2", AuditLogArea.price)
            // A passed code is written onto the Account object itself, replacing its own price
            // list code for this lookup and for any other holder of that object.
            givenPriceListCode?.let { givenPriceListCode2 ->
                customer2.priceListCode = givenPriceListCode2
            }

            customer2.priceListCode?.let { priceListCode ->
                Logger.sharedInstance.trace(LogLevel.debugPrice, "Account has a pricelist defined: ${customer2.priceListCode}", AuditLogArea.price)

                // The product GUID is part of the eligibility lookup, so a list that does not
                // qualify for this product leaves the default values in place.
                PriceListRepository.findEligible(priceListCode, givenProduct.productGUID)?.let { priceList ->
                    Logger.sharedInstance.trace(LogLevel.debugPrice, "PriceList is elegible: $priceList", AuditLogArea.price)

                    // Set simple price list
                    val simpleResult = applyPricelist(priceList, givenProduct, price)

                    // Set price list ranks
                    val rankResult = applyPricelistRank(priceList, givenProduct, quantity, price)
                    // Both helpers always run, ranks after the simple line, so a matching rank
                    // overrides the simple line's price and discounts; the list is reported only
                    // if either helper changed something.
                    price.priceList = if (simpleResult || rankResult) priceList else null

                    // The bonus is granted in whole multiples of the minimum: with minimum 10,
                    // bonus 2 and billing 25, floor(2.5) = 2 gives finalUnitBonus 4; below the
                    // minimum it stays 0 while periodicBonus and unitsBonus still show the line's
                    // terms.
                    PriceListLineRepository.findBonusPriceList(priceList.GUID, givenProduct.productGUID)?.let { priceListLine ->
                        price.periodicBonus = priceListLine.minimum
                        price.unitsBonus = priceListLine.bonus
                        if (quantity.billing >= priceListLine.minimum) {
                            price.finalUnitBonus = floor(quantity.billing / priceListLine.minimum) * priceListLine.bonus
                        }

                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Bonus line found: $priceListLine", AuditLogArea.price)
                    }
                }
            }
        }

        Logger.sharedInstance.trace(LogLevel.debugPrice, "Price Object: $price")
        Logger.sharedInstance.trace(LogLevel.debugPrice, "************************************    END    ************************************", AuditLogArea.price)

        return price
    }

    /**
     * Looked up by product GUID alone, with no account, price list or quantity involved.
     */
    override fun getPriceListPrices(product: Product): ArrayList<PriceListLine> {
        return PriceListLineRepository.findSimplePriceListForProduct(product.productGUID)
    }

    /**
     * Resets every field getPrice reads or returns to the product card's values, so no list result
     * from an earlier use of the object survives; quantity gets stock units and quantity2 billing
     * units.
     */
    private fun setDefaultPriceValues(product: Product, quantity: Quantity, price: Price) {
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Definint els valors de preu per defecte segons fitxa de l'article.", AuditLogArea.price)

        price.priceList = null
        price.unitPrice = product.price
        price.discount1 = product.discount
        price.discount2 = 0.0
        price.discount3 = 0.0
        price.priceFactor = 1.0
        price.quantity = quantity.stock
        price.quantity2 = quantity.billing
        price.finalUnitPrice = CommonCatalogController.applyDiscounts(price.unitPrice, price.discount1, price.discount2, price.discount3)
        price.priceOrigin = PriceOrigin.base
        price.discountOrigin = PriceOrigin.base
        price.rankOrigin = RankOrigin.none
        price.rankPrices = arrayListOf()
        price.periodicBonus = 0.0
        price.unitsBonus = 0.0
        price.finalUnitBonus = 0.0
        price.fromCatalogCustomer = false
    }

    /**
     * Applies the list's single non-rank line for the product by list type and returns true only
     * if it set a price or at least one positive discount; with no line, price is untouched and
     * the result is false.
     */
    private fun applyPricelist(priceList: PriceList, product: Product, price: Price): Boolean {
        var result = false

        PriceListLineRepository.findSimplePriceList(priceList.GUID, product.productGUID)?.let { priceListLine ->
            when (priceList.type) {
                // Discounts are cleared and marked as from the list even when the line has no
                // price; then unitPrice stays the product's own, but the result remains false.
                PriceListType.netPrice -> {
                    priceListLine.price?.let { priceListPrice ->
                        price.unitPrice = priceListPrice
                        price.priceOrigin = PriceOrigin.priceList
                        result = true
                    }

                    price.discount1 = 0.0
                    price.discount2 = 0.0
                    price.discount3 = 0.0
                    price.discountOrigin = PriceOrigin.priceList
                }

                // Discounts are copied even when all are zero, which wipes the product's
                // discount1; origin and result change only if at least one is positive.
                PriceListType.discount -> {
                    price.discount1 = priceListLine.disc1
                    price.discount2 = priceListLine.disc2
                    price.discount3 = priceListLine.disc3

                    if (priceListLine.disc1 > 0 || priceListLine.disc2 > 0 || priceListLine.disc3 > 0) {
                        price.discountOrigin = PriceOrigin.priceList
                        result = true
                    }
                }

                // Either a price or a positive discount is enough to return true, and discounts
                // are copied in either case.
                PriceListType.priceAndDiscount -> {
                    priceListLine.price?.let { priceListPrice ->
                        price.unitPrice = priceListPrice
                        price.priceOrigin = PriceOrigin.priceList
                        result = true
                    }

                    price.discount1 = priceListLine.disc1
                    price.discount2 = priceListLine.disc2
                    price.discount3 = priceListLine.disc3

                    if (priceListLine.disc1 > 0 || priceListLine.disc2 > 0 || priceListLine.disc3 > 0) {
                        price.discountOrigin = PriceOrigin.priceList
                        result = true
                    }
                }

                else -> {}
            }

            // Runs whenever a line exists, including for list types not handled above, where it
            // recomputes from the current values.
            price.finalUnitPrice = CommonCatalogController.applyDiscounts(price.unitPrice, price.discount1, price.discount2, price.discount3)
            Logger.sharedInstance.trace(LogLevel.debugPrice, "Simple line of type (${priceList.type.value}) found: $priceListLine", AuditLogArea.price)
        }

        return result
    }

    /**
     * Applies at most one quantity rank and returns true only if that rank set a price or a
     * positive discount.
     */
    private fun applyPricelistRank(priceList: PriceList, product: Product, quantity: Quantity, price: Price): Boolean {
        var result = false

        PriceListLineRepository.findRankPriceList(priceList.GUID, product.productGUID).let { priceRanks ->
            if (priceRanks.size > 0) {
                price.rankPrices = priceRanks
                price.rankOrigin = RankOrigin.priceList

                // The first rank in the order the repository returns whose threshold is at or
                // below billing wins: with thresholds 50 then 10 and billing 30, 50 is skipped and
                // 10 applies.
                for (priceRank in priceRanks) {
                    if (quantity.billing >= priceRank.quantity) {
                        // Aplicar regles de la línia
                        when (priceList.type) {
                            PriceListType.netPrice -> {
                                priceRank.price?.let { priceListPrice ->
                                    price.unitPrice = priceListPrice
                                    price.priceOrigin = PriceOrigin.priceListRank
                                    result = true
                                }

                                price.discount1 = 0.0
                                price.discount2 = 0.0
                                price.discount3 = 0.0
                                price.discountOrigin = PriceOrigin.priceList
                            }

                            PriceListType.discount -> {
                                price.discount1 = priceRank.discount1
                                price.discount2 = priceRank.discount2
                                price.discount3 = priceRank.discount3

                                if (priceRank.discount1 > 0 || priceRank.discount2 > 0 || priceRank.discount3 > 0) {
                                    price.discountOrigin = PriceOrigin.priceListRank
                                    result = true
                                }
                            }

                            PriceListType.priceAndDiscount -> {
                                priceRank.price?.let { priceListPrice ->
                                    price.unitPrice = priceListPrice
                                    price.priceOrigin = PriceOrigin.priceListRank
                                    result = true
                                }

                                price.discount1 = priceRank.discount1
                                price.discount2 = priceRank.discount2
                                price.discount3 = priceRank.discount3

                                if (priceRank.discount1 > 0 || priceRank.discount2 > 0 || priceRank.discount3 > 0) {
                                    price.discountOrigin = PriceOrigin.priceListRank
                                    result = true
                                }
                            }

                            else -> {}
                        }

                        // Stops at the first qualifying rank, so later ones in the list are never
                        // applied even if their thresholds also qualify.
                        break
                    }
                }

                // Recomputed even when no rank matched, in which case the values from the simple
                // line or defaults are unchanged.
                price.finalUnitPrice = CommonCatalogController.applyDiscounts(price.unitPrice, price.discount1, price.discount2, price.discount3)
                Logger.sharedInstance.trace(LogLevel.debugPrice, "Rank Lines of type (${priceList.type.value}) found #${priceRanks.size}", AuditLogArea.price)
            }
        }

        return result
    }
}
