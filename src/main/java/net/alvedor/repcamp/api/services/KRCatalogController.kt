/*
 * Computes the sale price of one product for one customer by layering price sources onto a single
 * Price object, where each later source overwrites the fields it sets. getPrice drives the order:
 * product defaults, the product's own quantity rank, the customer's price list and that list's
 * rank, then the first matching commercial card and its rank. The private helpers each copy one
 * source into the shared Price and recompute finalUnitPrice. findComercialCard scans up to 32
 * lookup levels in a fixed order, each switched on by a character of a settings string, and stops
 * at the first card found. getPriceListPrices is a separate pass-through to the price repository.
 */
package net.alvedor.repcamp.api.services

import kotlin.math.floor
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.PriceListRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRCommercialCardsRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRPriceQuantityRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRPricesRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.KRCommercialCard
import net.alvedor.repcamp.domain.company.KRPrice
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.domain.company.PriceListLine
import net.alvedor.repcamp.domain.company.PriceOrigin
import net.alvedor.repcamp.domain.company.PriceRank
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.Quantity
import net.alvedor.repcamp.domain.company.RankOrigin
import net.alvedor.repcamp.domain.company.UserSettings

/**
 * Holds no fields. Every value comes from the arguments, UserSettings and the repositories at call
 * time, so each getPrice call builds and returns a fresh Price that no other call shares.
 */
class KRCatalogController : CatalogControllerProtocol {

    /**
     * Returns early in two places: with a bare Price when the billing quantity is negative, and
     * before the commercial-card scan when limitFindPriceOnlyToPriceList is true. Otherwise the
     * returned Price reflects the last source that wrote each field. For example, a price-list
     * line sets unitPrice 10, and then a commercial card with price 8 replaces it and sets
     * priceOrigin to commercialCard.
     */
    override fun getPrice(
            givenAccount: Account?,
            givenPriceListCode: String?,
            acceptExplicitNilPriceList: Boolean,
            limitFindPriceOnlyToPriceList: Boolean,
            givenProduct: Product,
            givenQuantity: Double
    ): Price {
        // The returned Quantity carries two values. stock is copied into price.quantity, and
        // billing into price.quantity2. billing is also the amount that every rank lookup and the
        // price-list bonus are matched against.
        val quantity = CommonCatalogController.calculateQuantityStockAndBilling(givenProduct, givenQuantity)
        // A string of '0'/'1' flags read by character index. A '1' at index i enables one
        // commercial-card lookup level in findComercialCard. Indices 0 to 31 are read.
        val commercialCardCombo = UserSettings.commercialCombo()
        // Passed to findComercialCard as commercialCardRankCombo. The character at index i+1
        // enables the rank lookup for the card found by flag i, so indices 1 to 32 are read.
        val priceQuantityCombo = UserSettings.priceQuantityCombo()
        // When true, a first probing scan for a commercial card decides whether product and
        // price-list ranks may be applied at all.
        val doNotDragRankPricesIfCommercialCardFound = UserSettings.doNotDragRankPricesIfCommercialCardFound()
        // Created before the account is resolved so that the catalogue-customer fallback can be
        // recorded on it.
        val price = Price()
        // A local var so that a catalogue account can replace a null argument. When an account is
        // given, this is the caller's own object, so the price-list assignment further down
        // changes that object.
        var account = givenAccount

        // With no account given, the account whose code is stored in the catalogue-customer
        // setting is loaded instead. If that lookup also returns null, the account-keyed steps
        // below are all skipped.
        if (account == null) {
            val customerCodeCatalogue = UserSettings.clienteCatalogo()
            account = AccountRepository.findByCode(customerCodeCatalogue)
            if (account != null) {
                // Marks that the price is based on the catalogue customer rather than on an
                // account supplied by the caller.
                price.fromCatalogCustomer = true
            }
        }

        // The trace lines down to the separator only report inputs and settings. They don't change
        // price or any other state.
        Logger.sharedInstance.trace(LogLevel.debugPrice, "********************************* GetPrice *********************************", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, account?.let { "Customer: ${it.fiscalName}" }
                ?: "No Customer Selected", AuditLogArea.price)
        if (price.fromCatalogCustomer) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "The Customer is 'Cliente Catalogo'", AuditLogArea.price)
        }
        Logger.sharedInstance.trace(LogLevel.debugPrice, account?.let { "Customer category: ${it.categoryCode}" }
                ?: "Customer category: Ne.", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Product: ${givenProduct.code} - ${givenProduct.nameTranslation
                ?: givenProduct.name}", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Product family: ${if (givenProduct.krFamilyCode.isNotEmpty()) givenProduct.krFamilyCode else "Ne."} subfamily: ${if (givenProduct.krSubFamilyCode.isNotEmpty()) givenProduct.krSubFamilyCode else "Ne."} category: ${if (!givenProduct.krCategoryCode.isNullOrEmpty()) givenProduct.krCategoryCode else "Ne."}", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Quantity introduced by the user: $givenQuantity", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Quantity: $quantity", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Param (Commercial Combo): $commercialCardCombo", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Param (Price Quantity Combo): $priceQuantityCombo", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Param (doNotDragRankPricesIfCommercialCardFound): $doNotDragRankPricesIfCommercialCardFound", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "****************************************************************************", AuditLogArea.price)

        // A negative billing quantity returns the Price as constructed, with only
        // fromCatalogCustomer possibly set. None of the product defaults are applied in this case.
        if (quantity.billing < 0) {
            return price
        }

        // setDefaultPriceValues always resets fromCatalogCustomer to false, so the flag is saved
        // here and restored right after. Without this, the catalogue-customer marker set above
        // would be lost.
        val fromCatalogCustomer = price.fromCatalogCustomer
        // Seeds unitPrice, discounts, priceFactor, quantities and origins from the product alone.
        // It also clears rankPrices and the bonuses, so every later step starts from the product
        // values.
        setDefaultPriceValues(givenProduct, quantity, price)
        price.fromCatalogCustomer = fromCatalogCustomer

        // Product and price-list ranks are applied unless the setting below finds a commercial
        // card first.
        var canApplyRank = true
        if (doNotDragRankPricesIfCommercialCardFound) {
            // Called in probe mode (last argument true). The scan returns true at the first card
            // it finds, without writing to price, and returns false if no flagged level matches.
            // The card itself is applied later by the second, full scan.
            val commercialCard = findComercialCard(price, account, givenProduct, quantity, commercialCardCombo, priceQuantityCombo, true)
            if (commercialCard) {
                canApplyRank = false;
            }
        }

        // Applies the rank named on the product itself when it is present, not empty, and not
        // blocked by the probe. krRank is read again with !! because the compiler does not
        // smart-cast this property after the null test.
        if (givenProduct.krRank != null && givenProduct.krRank!!.isNotEmpty() && canApplyRank) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "Entro a preu per quantitat de la fitxa de l'article. Escalat: ${givenProduct.krRank}", AuditLogArea.price)

            // price.rankPrices is replaced with the lookup result even when it is empty.
            // rankOrigin changes to base only when at least one rank came back.
            price.rankPrices = KRPriceQuantityRepository.findPossiblePriceRanks("1", "?", givenProduct.code, givenProduct.krRank, "?")
            if (price.rankPrices.size > 0) {
                price.rankOrigin = RankOrigin.base
            }

            // Looks up the single rank entry matching the billing quantity, using the same keys as
            // the list above. When one is found, its price (if positive) and its three discounts
            // replace the defaults, with origin baseRank.
            val priceQuantityFicha = KRPriceQuantityRepository.findPriceQuantity("1", "?", givenProduct.code, givenProduct.krRank, "?", quantity.billing)
            if (priceQuantityFicha != null) {
                Logger.sharedInstance.trace(LogLevel.debugPrice, "Trobat preu per quantitat a la fitxa de l'article", AuditLogArea.price)
                applPriceRankOnPrice(priceQuantityFicha, price, PriceOrigin.baseRank)
            } else {
                Logger.sharedInstance.trace(LogLevel.debugPrice, "NO s'ha trobat preu per quantitat a la fitxa de l'article", AuditLogArea.price)
            }
        }

        // Everything in this block needs an account. This is either the one given or the catalogue
        // fallback.
        if (account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "Client existeix: ${account.fiscalName} (${account.code})", AuditLogArea.price)

            // An explicit price-list code overrides the account's own code. Because it is written
            // onto the account object, the override remains visible to the caller after this call
            // returns.
            if (givenPriceListCode != null) {
                account.priceListCode = givenPriceListCode
            }

            // Skipped entirely when neither the argument nor the account provides a price-list
            // code. In that case the product-level values stay in place.
            if (account.priceListCode != null) {

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Client té una tarifa: ${account.priceListCode
                        ?: ""}", AuditLogArea.price)
                // The price list must be eligible for this product, according to
                // findEligibleAlvedor with the list code and the product code. The price line is
                // only looked up when such a list is returned.
                val priceList = PriceListRepository.findEligibleAlvedor(account.priceListCode!!, givenProduct.code)
                if (priceList != null) {
                    // The line for this product in the account's price list. Its price, discounts,
                    // factor and bonus terms drive applyPriceListPrice.
                    val priceListPrice = KRPricesRepository.findPrice(givenProduct.code, account.priceListCode)
                    if (priceListPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "KRPrice (linea de tarifa) trobat.", AuditLogArea.price)
                        // Overwrites unitPrice, all three discounts, priceFactor, quantities and
                        // bonuses, and sets the origins to priceList. This happens even when the
                        // product rank above had already set them.
                        applyPriceListPrice(givenProduct, priceList, priceListPrice, quantity, price)

                        // A rank defined on the price line is handled like the product rank, and
                        // is likewise blocked when canApplyRank is false.
                        if (priceListPrice.rank != null && priceListPrice.rank!!.isNotEmpty() && canApplyRank) {
                            Logger.sharedInstance.trace(LogLevel.debugPrice, "Entro a preu per quantitat de la tarifa. Escalat: ${priceListPrice.rank}", AuditLogArea.price)

                            // Unlike the product-rank call, the last key here is the line's
                            // tariffErpId rather than "?". As above, the list is replaced even
                            // when empty, and rankOrigin changes only when it is not.
                            price.rankPrices = KRPriceQuantityRepository.findPossiblePriceRanks("1", "?", givenProduct.code, priceListPrice.rank, priceListPrice.tariffErpId)
                            if (price.rankPrices.size > 0) {
                                price.rankOrigin = RankOrigin.priceList
                            }

                            // A price-list rank matching the billing quantity replaces the
                            // price-list price and discounts with origin priceListRank. This is
                            // the last write before the commercial cards.
                            val priceQuantityTarifa = KRPriceQuantityRepository.findPriceQuantity("1", "?", givenProduct.code, priceListPrice.rank, priceListPrice.tariffErpId, quantity.billing)
                            if (priceQuantityTarifa != null) {
                                Logger.sharedInstance.trace(LogLevel.debugPrice, "Trobat preu per quantitat a la tarifa", AuditLogArea.price)
                                applPriceRankOnPrice(priceQuantityTarifa, price, PriceOrigin.priceListRank)
                            } else {
                                Logger.sharedInstance.trace(LogLevel.debugPrice, "NO s'ha trobat l'escalat definit a la tarifa.", AuditLogArea.price)
                            }

                            // Reports how many ranks the price-list lookup left in rankPrices. It
                            // doesn't affect the result.
                            if (price.rankPrices.isNotEmpty()) {
                                Logger.sharedInstance.trace(LogLevel.debugPrice, "S'han trobat ${price.rankPrices.size} possibles escalats per aquesta tarifa.", AuditLogArea.price)
                            } else {
                                Logger.sharedInstance.trace(LogLevel.debugPrice, "NO s'han trobat possibles escalats per aquesta tarifa.", AuditLogArea.price)
                            }
                        } else {
                            Logger.sharedInstance.trace(LogLevel.debugPrice, "La tarifa no té escalat definit.", AuditLogArea.price)
                        }
                    } else {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Account has NO pricelist defined", AuditLogArea.price)
                    }
                } else {
                    Logger.sharedInstance.trace(LogLevel.debugPrice, "Account has NO pricelist defined", AuditLogArea.price)
                }
            }
        }

        // With this flag set, the result stops at product, price-list and rank values, and
        // commercial cards are never applied. The earlier probe scan, if it ran, left price
        // untouched.
        if (limitFindPriceOnlyToPriceList) {
            return price
        }

        // Fitxa comercial
        val foundCommercialCard = findComercialCard(price, account, givenProduct, quantity, commercialCardCombo, priceQuantityCombo)
        // The Boolean only selects the log message. When a card was found, its values have already
        // been written into price by findComercialCard.
        Logger.sharedInstance.trace(LogLevel.debugPrice, if (foundCommercialCard) "Fitxa comercial encontrada" else "Cap fitxa comercial trobada", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "------------------- Price Object Start -------------------", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Price Object: \n${price.toString(true)}", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "-------------------  Price Object End  -------------------", AuditLogArea.price)
        Logger.sharedInstance.trace(LogLevel.debugPrice, "****************************************************************************", AuditLogArea.price)

        // The same object that every helper above has been mutating. It is not copied at any step.
        return price
    }

    /**
     * Delegates to KRPricesRepository for all price-list lines of the product code. It does not
     * use accounts, settings or quantities.
     */
    override fun getPriceListPrices(product: Product): ArrayList<PriceListLine> {
        return KRPricesRepository.findPriceListForProduct(product.code)
    }

    /**
     * Resets every Price field that the later steps read or write, so that the later layers start
     * from the product record and not from whatever the Price held before.
     */
    private fun setDefaultPriceValues(product: Product, quantity: Quantity, price: Price) {
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Definint els valors de preu per defecte segons fitxa de l'article.", AuditLogArea.price)

        // No price list is attached until applyPriceListPrice sets one.
        price.priceList = null
        // Without a positive list price, a positive cost-plus percentage is used. For example,
        // cost 8 at 25% gives 8 + 25*8/100 = 10. When both price <= 0 and percentage <= 0, the
        // product price itself, zero or negative, is kept.
        if (product.price <= 0 && product.costPlusPricePercentage > 0) {
            price.unitPrice = calculoPorcentajePrecioCoste(product.cost, product.costPlusPricePercentage)
        } else {
            price.unitPrice = product.price
        }
        // Only the product's single discount is used. Discount slots 2 and 3 are zeroed so that no
        // values from an earlier source remain in them.
        price.discount1 = product.discount
        price.discount2 = 0.0
        price.discount3 = 0.0

        // The product's factor is the default. Both a price-list line and a commercial card can
        // replace it.
        price.priceFactor = product.krPriceFactor

        // stock and billing are kept side by side in price. Only billing is used for rank and
        // bonus matching.
        price.quantity = quantity.stock
        price.quantity2 = quantity.billing

        // finalUnitPrice is derived by CommonCatalogController.applyDiscounts from the unit price
        // and the three discounts. Every helper in this class recomputes it after changing any of
        // them.
        price.finalUnitPrice = CommonCatalogController.applyDiscounts(price.unitPrice, price.discount1, price.discount2, price.discount3)

        // All origins start at base. The later helpers change them only for the fields they
        // actually write.
        price.priceOrigin = PriceOrigin.base
        price.discountOrigin = PriceOrigin.base
        price.rankOrigin = RankOrigin.none

        // A new empty list, so ranks from a previous computation never carry over.
        price.rankPrices = ArrayList()

        // Bonuses are zeroed here and are only set again when a price-list line defines a positive
        // minimum.
        price.periodicBonus = 0.0
        price.unitsBonus = 0.0
        price.finalUnitBonus = 0.0

        // Always cleared here. getPrice restores the value it saved just before calling this
        // method.
        price.fromCatalogCustomer = false
    }

    /**
     * Copies one rank entry onto price. origin records which layer the rank came from: base, price
     * list or commercial card. Quantities, priceFactor, bonuses and rankPrices are left as they
     * are.
     */
    private fun applPriceRankOnPrice(priceRank: PriceRank, price: Price, origin: PriceOrigin) {
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Aplicant els valors de price quantity al preu.", AuditLogArea.price)

        // A rank price that is null, zero or negative leaves the current unit price and
        // priceOrigin untouched. So a rank that carries only discounts keeps the price set by the
        // layer underneath.
        priceRank.price?.let {
            if (it > 0.0) {
                price.unitPrice = it
                price.priceOrigin = origin
            }
        }
        // All three discounts are always replaced, even when the rank's values are zero. This
        // means a rank with a price but no discounts removes any earlier discounts.
        price.discount1 = priceRank.discount1
        price.discount2 = priceRank.discount2
        price.discount3 = priceRank.discount3
        price.discountOrigin = origin
        // Recomputed because both the unit price and the discounts may have just changed.
        price.finalUnitPrice = CommonCatalogController.applyDiscounts(price.unitPrice, price.discount1, price.discount2, price.discount3)
    }

    /**
     * Copies one price-list line onto price and sets every origin it touches to priceList. This
     * includes the cases where the unit price actually falls back to the product's own price or
     * cost.
     */
    private fun applyPriceListPrice(product: Product, priceList: PriceList, priceListLine: KRPrice, quantity: Quantity, price: Price) {
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Aplicant els valors de tarifa al preu.", AuditLogArea.price)

        // Attaches the list so that callers can see which price list produced the price.
        price.priceList = priceList
        // A positive line price is always taken. A line price of exactly 0 is taken only when
        // shouldApplyPriceListWithPrice0 is on. For example, a line price of 0 with the setting on
        // gives unitPrice 0, while the same line with the setting off falls through to the
        // branches below.
        if ((UserSettings.shouldApplyPriceListWithPrice0() && priceListLine.price == 0.0) || priceListLine.price > 0.0) {
            price.unitPrice = priceListLine.price
            price.priceOrigin = PriceOrigin.priceList
        } else if (priceListLine.costPlusPricePercentage > 0) {
            price.unitPrice = calculoPorcentajePrecioCoste(product.cost, priceListLine.costPlusPricePercentage)
            price.priceOrigin = PriceOrigin.priceList
        } else if (product.price <= 0) {
            price.unitPrice = calculoPorcentajePrecioCoste(product.cost, product.costPlusPricePercentage)
            price.priceOrigin = PriceOrigin.priceList
        } else {
            price.unitPrice = product.price
            price.priceOrigin = PriceOrigin.priceList
        }
        // All three discounts come from the line, replacing the product discount set by the
        // defaults.
        price.discount1 = priceListLine.disc1
        price.discount2 = priceListLine.disc2
        price.discount3 = priceListLine.disc3
        price.discountOrigin = PriceOrigin.priceList

        // The line's factor replaces the product factor.
        price.priceFactor = priceListLine.priceFactor

        // Quantities are rewritten from the same Quantity that the defaults used, so they don't
        // change value.
        price.quantity = quantity.stock
        price.quantity2 = quantity.billing

        // Recomputed from the chosen unit price and the line discounts.
        price.finalUnitPrice = CommonCatalogController.applyDiscounts(price.unitPrice, price.discount1, price.discount2, price.discount3)

        // Bonuses are cleared first, so a line without a minimum removes any bonus left from an
        // earlier step.
        price.periodicBonus = 0.0
        price.unitsBonus = 0.0
        price.finalUnitBonus = 0.0
        // periodicBonus and unitsBonus are set whenever the minimum is positive. finalUnitBonus is
        // set only when the billing quantity reaches the minimum. For example, minimum 10 and
        // bonus 2 with billing 9 leaves finalUnitBonus 0.
        if (priceListLine.minimum > 0) {
            price.periodicBonus = priceListLine.minimum
            price.unitsBonus = priceListLine.bonus
            if (quantity.billing >= priceListLine.minimum) {
                // Counts how many whole multiples of the minimum were ordered. For example,
                // billing 25, minimum 10, bonus 2 gives floor(2.5) * 2 = 4.
                price.finalUnitBonus = floor(quantity.billing / priceListLine.minimum) * priceListLine.bonus
                Logger.sharedInstance.trace(LogLevel.debugPrice, "Bonus found.", AuditLogArea.price)
            }
        }
    }

    /**
     * Copies a commercial card onto price. Unlike a rank entry, it also replaces priceFactor.
     * Quantities, bonuses, rankPrices and the attached price list are left as they are.
     */
    private fun applyCommercialCard(card: KRCommercialCard, price: Price) {
        Logger.sharedInstance.trace(LogLevel.debugPrice, "Aplicant els valors de la fitxa comercial al preu.", AuditLogArea.price)

        // As with ranks, a null or non-positive card price keeps the unit price and priceOrigin
        // from earlier layers. Only the discounts then come from the card.
        card.price?.let {
            if (it > 0.0) {
                price.unitPrice = it
                price.priceOrigin = PriceOrigin.commercialCard
            }
        }
        // All three discounts are replaced unconditionally, with origin commercialCard.
        price.discount1 = card.discount1
        price.discount2 = card.discount2
        price.discount3 = card.discount3
        price.discountOrigin = PriceOrigin.commercialCard

        // The card's factor overrides both the product factor and the price-list factor.
        price.priceFactor = card.priceFactor

        // Recomputed so that finalUnitPrice matches the card's discounts.
        price.finalUnitPrice = CommonCatalogController.applyDiscounts(price.unitPrice, price.discount1, price.discount2, price.discount3)
    }

    /**
     * Walks up to 32 levels, each gated by commercialCardCombo[i] == '1', and returns true at the
     * first card found. At every level, the first argument to findCommercialCard is the string
     * form of (i mod 8) + 1, and the rank flag read is at i + 1. Only an empty commercialCardCombo
     * is guarded. Reaching an index past either string's end throws
     * StringIndexOutOfBoundsException. In probe mode a hit returns before any write to price.
     */
    private fun findComercialCard(price: Price, account: Account?, product: Product, quantity: Quantity, commercialCardCombo: String, commercialCardRankCombo: String, findOnlyAndDoNotApply: Boolean = false): Boolean {
        // Reassigned at each level that runs, and only read within the same level.
        var card: KRCommercialCard?

        if (commercialCardCombo.isEmpty()) {
            // An empty flag string returns false before any character is indexed.
            return false
        }

        // The first level checked: flag 0, "1", the account code and the product code. Like every
        // level up to flag 23, it requires a non-null account. With no account, only flags 8 to 15
        // and 24 to 31 can produce a match.
        if (commercialCardCombo[0] == '1' && account != null) {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 0", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("1", account.code, product.code)
            if (card != null) {
                // Probe mode returns here, before logging or applying the card. The caller then
                // only learns that a card exists.
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                // The card overwrites price and discounts first. A matching card rank below can
                // then overwrite them again.
                applyCommercialCard(card, price)

                // The rank flag for level 0 is priceQuantityCombo[1]. The card must also name a
                // rank. A card without one is applied alone.
                if (commercialCardRankCombo[1] == '1' && card.rank != null) {
                    // Unlike the rank lookups in getPrice, rankPrices is replaced only when this
                    // list is non-empty. So ranks collected from the product or the price list
                    // stay when the card's rank yields none.
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("1", account.code, product.code, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    // The entry matching the billing quantity goes through the same helper as
                    // other ranks, with origin commercialCardRank, and so has the final say on
                    // price and discounts.
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("1", account.code, product.code, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                // A card ends the scan whether or not a rank was found. Lower-priority levels are
                // never consulted once a card is applied.
                return true
            }
        }

        // The second level uses flag 3, not 1. Within each group of eight flags the order is
        // offsets 0, 3, 2, 5, 7, 4, 6, 1, and the groups run 0–7, 16–23, 8–15, 24–31. This level
        // uses "4", the account code and the product subfamily code.
        if (commercialCardCombo[3] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 3", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("4", account.code, product.krSubFamilyCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[4] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("4", account.code, product.krSubFamilyCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("4", account.code, product.krSubFamilyCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 2: "3", the account code and the product family code. The rank flag is index 3.
        if (commercialCardCombo[2] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 2", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("3", account.code, product.krFamilyCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[3] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("3", account.code, product.krFamilyCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("3", account.code, product.krFamilyCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 5 is the first level keyed by the account's categoryCode instead of its code,
        // paired here with "6" and the product code.
        if (commercialCardCombo[5] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 5", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("6", account.categoryCode, product.code)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[6] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("6", account.categoryCode, product.code, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("6", account.categoryCode, product.code, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 7: "8", the account category code and the product subfamily code. The rank flag is
        // index 8.
        if (commercialCardCombo[7] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 7", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("8", account.categoryCode, product.krSubFamilyCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[8] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("8", account.categoryCode, product.krSubFamilyCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("8", account.categoryCode, product.krSubFamilyCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 4: "5", the account category code and the product family code. The rank flag is
        // index 5.
        if (commercialCardCombo[4] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 4", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("5", account.categoryCode, product.krFamilyCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[5] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("5", account.categoryCode, product.krFamilyCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("5", account.categoryCode, product.krFamilyCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 6 pairs the account code with the product's krCategoryCode and "7". krCategoryCode
        // is nullable on the product and is passed to the repository unchanged.
        if (commercialCardCombo[6] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 6", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("7", account.code, product.krCategoryCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[7] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("7", account.code, product.krCategoryCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("7", account.code, product.krCategoryCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 1 is checked last in the first group: "2", the account category code and the
        // product krCategoryCode, with rank flag 2.
        if (commercialCardCombo[1] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 1", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("2", account.categoryCode, product.krCategoryCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[2] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("2", account.categoryCode, product.krCategoryCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("2", account.categoryCode, product.krCategoryCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // The second group, flags 16 to 23, repeats the first group's first arguments and account
        // keys but passes the literal "?" where a product key went. Flag 16 therefore uses "1",
        // the account code and "?".
        if (commercialCardCombo[16] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 16", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("1", account.code, "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[17] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("1", account.code, "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("1", account.code, "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 19: "4", the account code and "?". The rank flag is index 20.
        if (commercialCardCombo[19] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 19", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("4", account.code, "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[20] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("4", account.code, "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("4", account.code, "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 18: "3", the account code and "?". The rank flag is index 19.
        if (commercialCardCombo[18] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 18", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("3", account.code, "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[19] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("3", account.code, "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("3", account.code, "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 21: "6", the account category code and "?". The rank flag is index 22.
        if (commercialCardCombo[21] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 21", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("6", account.categoryCode, "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[22] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("6", account.categoryCode, "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("6", account.categoryCode, "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 23: "8", the account category code and "?". The rank flag is index 24.
        if (commercialCardCombo[23] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 23", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("8", account.categoryCode, "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[24] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("8", account.categoryCode, "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("8", account.categoryCode, "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 20: "5", the account category code and "?". The rank flag is index 21.
        if (commercialCardCombo[20] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 20", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("5", account.categoryCode, "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[21] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("5", account.categoryCode, "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("5", account.categoryCode, "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 22: "7" with the account code, matching flag 6's account key, and "?". The rank
        // flag is index 23.
        if (commercialCardCombo[22] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 22", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("7", account.code, "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[23] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("7", account.code, "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("7", account.code, "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 17 is the last level that requires an account: "2", the account category code and
        // "?", with rank flag 18.
        if (commercialCardCombo[17] == '1' && account != null) {
            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 17", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("2", account.categoryCode, "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)

                if (commercialCardRankCombo[18] == '1' && card.rank != null) {

                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("2", account.categoryCode, "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("2", account.categoryCode, "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // The third group, flags 8 to 15, has no account test and passes "?" in the account
        // position. It therefore also runs for the catalogue case where no account could be found.
        // Flag 8 uses "1" and the product code.
        if (commercialCardCombo[8] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 8", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("1", "?", product.code)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[9] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("1", "?", product.code, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("1", "?", product.code, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 11: "4", "?" and the product subfamily code. The rank flag is index 12.
        if (commercialCardCombo[11] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 11", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("4", "?", product.krSubFamilyCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[12] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("4", "?", product.krSubFamilyCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("4", "?", product.krSubFamilyCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 10: "3", "?" and the product family code. The rank flag is index 11.
        if (commercialCardCombo[10] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 10", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("3", "?", product.krFamilyCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[11] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("3", "?", product.krFamilyCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("3", "?", product.krFamilyCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 13: "6", "?" and the product code. It differs from flag 8 only in the first
        // argument.
        if (commercialCardCombo[13] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 13", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("6", "?", product.code)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[14] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("6", "?", product.code, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("6", "?", product.code, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 15: "8", "?" and the product subfamily code. The rank flag is index 16.
        if (commercialCardCombo[15] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 15", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("8", "?", product.krSubFamilyCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[16] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("8", "?", product.krSubFamilyCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("8", "?", product.krSubFamilyCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 12: "5", "?" and the product family code. The rank flag is index 13.
        if (commercialCardCombo[12] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 12", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("5", "?", product.krFamilyCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[13] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("5", "?", product.krFamilyCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("5", "?", product.krFamilyCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 14: "7", "?" and the product krCategoryCode. The rank flag is index 15.
        if (commercialCardCombo[14] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 14", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("7", "?", product.krCategoryCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[15] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("7", "?", product.krCategoryCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("7", "?", product.krCategoryCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 9 closes the third group: "2", "?" and the product krCategoryCode, with rank flag
        // 10.
        if (commercialCardCombo[9] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 9", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("2", "?", product.krCategoryCode)
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[10] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("2", "?", product.krCategoryCode, card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("2", "?", product.krCategoryCode, card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // The last group, flags 24 to 31, passes "?" for both keys, so a match depends only on the
        // first argument. Flag 24 uses "1".
        if (commercialCardCombo[24] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 24", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("1", "?", "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[25] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("1", "?", "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("1", "?", "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 27: "4", "?", "?". The rank flag is index 28.
        if (commercialCardCombo[27] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 27", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("4", "?", "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[28] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("4", "?", "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("4", "?", "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 26: "3", "?", "?". The rank flag is index 27.
        if (commercialCardCombo[26] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 26", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("3", "?", "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[27] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("3", "?", "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("3", "?", "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 29: "6", "?", "?". The rank flag is index 30.
        if (commercialCardCombo[29] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 29", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("6", "?", "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[30] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("6", "?", "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("6", "?", "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 31 is the highest index read from commercialCardCombo, and its rank flag, 32, is
        // the highest read from priceQuantityCombo.
        if (commercialCardCombo[31] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 31", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("8", "?", "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[32] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("8", "?", "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("8", "?", "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 28: "5", "?", "?". The rank flag is index 29.
        if (commercialCardCombo[28] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 28", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("5", "?", "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[29] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("5", "?", "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("5", "?", "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 30: "7", "?", "?". The rank flag is index 31.
        if (commercialCardCombo[30] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 30", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("7", "?", "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[31] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("7", "?", "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("7", "?", "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // Flag 25 is the final level: "2", "?", "?", with rank flag 26.
        if (commercialCardCombo[25] == '1') {

            Logger.sharedInstance.trace(LogLevel.debugPrice, "ENTRO 25", AuditLogArea.price)

            card = KRCommercialCardsRepository.findCommercialCard("2", "?", "?")
            if (card != null) {
                if (findOnlyAndDoNotApply) return true

                Logger.sharedInstance.trace(LogLevel.debugPrice, "Fitxa comercial trobada: $card", AuditLogArea.price)
                applyCommercialCard(card, price)
                if (commercialCardRankCombo[26] == '1' && card.rank != null) {
                    val priceRanks = KRPriceQuantityRepository.findPossiblePriceRanks("2", "?", "?", card.rank, "?")
                    if (priceRanks.size > 0) {
                        price.rankPrices = priceRanks
                        price.rankOrigin = RankOrigin.commercialCard
                    }
                    val fichaComercialEscaladaPrice = KRPriceQuantityRepository.findPriceQuantity("2", "?", "?", card.rank, "?", quantity.billing)
                    if (fichaComercialEscaladaPrice != null) {
                        Logger.sharedInstance.trace(LogLevel.debugPrice, "Escalat a la Fitxa comercial trobat: $fichaComercialEscaladaPrice", AuditLogArea.price)
                        applPriceRankOnPrice(fichaComercialEscaladaPrice, price, PriceOrigin.commercialCardRank)
                    }
                }
                return true
            }
        }

        // No enabled level found a card. In this case price has not been touched by this method.
        return false
    }

    /**
     * Adds a percentage of the cost to the cost. For example, cost 40 at 15% gives 40 + 15*40/100
     * = 46. A percentage of 0 returns the cost, and a negative one lowers it.
     */
    private fun calculoPorcentajePrecioCoste(coste: Double, porcentajeSobreCoste: Double): Double {
        return coste + (porcentajeSobreCoste * coste) / 100
    }
}
