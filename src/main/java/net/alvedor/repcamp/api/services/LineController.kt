/*
 * Builds and stores order lines and works out their waste-tax amounts. Each addStandardLine
 * overload looks up product, manufacturer, category and tax data through the repositories. It
 * takes prices either from CatalogController.getPrice or from a source sales document or quote
 * line, computes the line total, passes everything to OrderLineRepository.add and returns the new
 * random UUID. modifyLine re-prices an existing line in place, saves it with
 * OrderLineRepository.modify and then replaces its bonus line. Only the catalog-priced overload
 * and modifyLine call addBonusLine, which writes a zero-priced child line for free units.
 * getTasaResiduos1/2 use UserSettings and the cart's current order to decide whether a product's
 * waste rate is charged.
 */
package net.alvedor.repcamp.api.services

import java.util.UUID

import net.alvedor.repcamp.db.repositories.CategoryRepository
import net.alvedor.repcamp.db.repositories.ManufacturerRepository
import net.alvedor.repcamp.db.repositories.OrderLineRepository
import net.alvedor.repcamp.db.repositories.PriceListRepository
import net.alvedor.repcamp.db.repositories.TaxesRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.KRMatPendienteEntrega
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.domain.company.PriceOrigin
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.SalesDocumentsLine
import net.alvedor.repcamp.domain.company.Tax
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * Holds no state of its own. Every call reads shared singletons (CatalogController,
 * CartController, UserSettings) and repositories, so results depend on the catalog language, cart
 * order and settings at the moment of the call.
 */
object LineController {

    /**
     * Creates a line priced by the catalog for the given quantity and returns its new id. Passing
     * materialPendienteEntrega makes it a zero-priced line that carries the record's erpPK; the
     * quantities, units and price factor still come from the catalog price.
     */
    fun addStandardLine(orderID: String, account: Account, product: Product, quantity: Double, materialPendienteEntrega: KRMatPendienteEntrega? = null): String {

        // Flag that drives every zeroing choice below; it is true exactly when a pending-material
        // record was passed.
        var esMaterialPendienteEntrega = false;

        if (materialPendienteEntrega != null) {
            esMaterialPendienteEntrega = true;
        }

        // fill id
        val id = UUID.randomUUID().toString()

        // fill product data
        val productGUID = product.productGUID
        val productCode = product.code
        // Translated name and description win when present; otherwise the base fields are used.
        // The same fallback is repeated in every method here.
        val productName =
                if (product.nameTranslation != null) product.nameTranslation!!
                else product.name

        val productDescription =
                if (product.descriptionTranslation != null) product.descriptionTranslation!!
                else product.description

        // fill manufacturer data
        var manufacturerName = ""
        // A manufacturer or category that cannot be found leaves the name as an empty string
        // rather than failing the line.
        val manufacturer = ManufacturerRepository.findByGUID(product.manufacturerGUID)
        manufacturer?.let {
            manufacturerName = it.name
        }

        // fill category data
        var categoryName = ""
        // The parent category is looked up in the catalog filter's current language, so the stored
        // name follows whatever language the catalog is showing.
        val category = CategoryRepository.findParentCategory(product.productGUID,
        CatalogController.sharedInstance().filter.language)
        category?.let {
            categoryName = it.name
        }

        // fill tax data
        var taxCode = ""
        var taxDesc = ""
        // Defaults used when no tax matches product.taxCode: empty code, description and type,
        // zero rate and equalization tax, and a default-constructed Tax.
        var taxRate: Double = 0.0;
        var taxInfo: Tax = Tax()
        var equalizationTax: Double = 0.0;
        var taxType: String = "";

        // The product's taxCode is matched against the tax ERP id, but the line stores the tax's
        // own code.
        val taxModel = TaxesRepository.findByErpId(product.taxCode)

        taxModel?.let { tax ->
            taxCode = tax.code
            taxDesc = tax.description
            taxRate = tax.rate
            equalizationTax = tax.equalizationTax
            taxType = tax.type
            taxInfo = tax
        }

        // An empty tax code is only printed; the line is still saved with the defaults above.
        if (taxCode.length == 0) {
            print("taxCode is empty!")
        }

        // fill price data and info from catalog controler. It is already with discounts calculated
        val price = CatalogController.sharedInstance().getPrice(account, product = product, quantity = quantity)

        // Stays null when the account has no price list code or the lookup finds nothing, and is
        // stored on the line as its price list.
        var priceListModel: PriceList? = null
        account.priceListCode?.let {
            priceListModel = PriceListRepository.findByGUID(it)
        }

        // fill calculated basic pricing data
        val quantityPrice = price.quantity
        // price.quantity fills the stock-quantity slot of the saved line and quantity2 the billing
        // slot, the same places the other overloads use for quantityStock and quantityBilling.
        val quantity2Price = price.quantity2
        val workUnit = product.workUnit
        // For pending material every money figure is forced to zero while quantities keep the
        // catalog values, so the line records what is delivered without charging for it.
        val unitPrice = if (esMaterialPendienteEntrega) 0.0 else price.unitPrice
        val discount1 = if (esMaterialPendienteEntrega) 0.0 else price.discount1
        val discount2 = if (esMaterialPendienteEntrega) 0.0 else price.discount2
        val discount3 = if (esMaterialPendienteEntrega) 0.0 else price.discount3
        val discountDescription = if (esMaterialPendienteEntrega) "" else price.getDiscountDescription()
        val finalUnitPrice = if (esMaterialPendienteEntrega) 0.0 else price.finalUnitPrice
        // Divisor of both the undiscounted subtotal and the total, and stored as krPriceFactor; it
        // is never zeroed. Example: unit price 12.0, billing quantity 5 and factor 1 give a
        // subtotal of 60.0 before formatLineTotalValue.
        val priceFactor = price.priceFactor

        // calculate total values without discounts
        val subTotalSinDescuentos = if (esMaterialPendienteEntrega) 0.0 else GeneralUtils.formatLineTotalValue(price.unitPrice * quantity2Price / priceFactor)

        // calculate and save total values with applied discounts
        val finalPrice =  CatalogController.sharedInstance().applyDiscounts(unitPrice, discount1, discount2, discount3)
        // The total is billing quantity times the discounted unit price from applyDiscounts,
        // divided by the price factor. Example: billing quantity 200, discounted price 3.0 and
        // factor 100 give 600.0 / 100 = 6.0 before formatting. In the pending-material case
        // applyDiscounts receives the zeroed values.
        val total = GeneralUtils.formatLineTotalValue(quantity2Price * finalPrice / priceFactor)

        // fill units and dimensions data
        val unitStock = product.unitStock
        val unitBilling = product.unitBilling
        val cost = product.cost
        val service = product.service
        // Each flag is 1 only when its origin is PriceOrigin.commercialCard: the first tests
        // priceOrigin, the second discountOrigin.
        val discountsFromCatalog = if (price.priceOrigin == PriceOrigin.commercialCard) 1 else 0
        val discountsFromCommercialCard = if (price.discountOrigin == PriceOrigin.commercialCard) 1 else 0
        val krUnitPaq = product.krUnitPaq
        // A null presentation is stored as an empty string.
        val krPresentation = if((product.krPresentation!=null)) product.krPresentation!! else ""
        val krType = product.krType

        val krVarious = product.krVarious

        // Holds the pending-material record's erpPK, or an empty string for an ordinary line; the
        // other add paths always store an empty string here.
        val psdusunilin: String = if (materialPendienteEntrega != null) materialPendienteEntrega.erpPK else ""

        // Waste taxes apply only under the alvedor integration. Otherwise both are 0.0 whatever the
        // product carries.
        val krTasa1 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos1(product.krTasa1, account.countryCode) else 0.0

        // Same rule as krTasa1, decided separately by getTasaResiduos2 from the product's second
        // rate.
        val krTasa2 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos2(product.krTasa2, account.countryCode) else 0.0

        // Dimensions and their chk_ companions are copied unchanged from the product; this method
        // neither reads nor alters them.
        val krLong = product.length
        val krHeight = product.height
        val krWidth = product.width
        val krDiameter = product.diameter
        val krThickness = product.thickness
        val krWeight = product.weight

        val chk_krLong = product.chk_length
        val chk_krHeight = product.chk_height
        val chk_krWidth = product.chk_width
        val chk_krDiameter = product.chk_diameter
        val chk_krThickness = product.chk_thickness
        val chk_weight = product.chk_weight

        // and then save line entity on db
        OrderLineRepository.add(
                id,
                orderID,
                null,
                "",
                productGUID,
                productCode,
                productName,
                productDescription,
                manufacturerName,
                categoryName,
                taxCode,
                taxDesc,
                taxRate,
                equalizationTax,
                taxType,
                taxInfo,
                quantityPrice,
                quantity2Price,
                unitStock,
                unitBilling,
                workUnit,
                cost,
                priceListModel,
                unitPrice,
                discount1,
                discount2,
                discount3,
                discountDescription,
                finalUnitPrice,
                subTotalSinDescuentos,
                total,
                lineState = 0,
                discountsFromCatalog,
                discountsFromCommercialCard,
                service = service,
                krUnitPaq =  krUnitPaq,
                krPresentation =  krPresentation,
                psdusunilin = psdusunilin,
                krType = krType,
                krVarious = krVarious,
                krLong =  krLong,
                krHeight =  krHeight,
                krWidth =  krWidth,
                krDiameter =  krDiameter,
                krThickness =  krThickness,
                krWeight =  krWeight,
                krlongchk = chk_krLong,
                krHeightchk = chk_krHeight,
                krWidthchk = chk_krWidth,
                krDiameterchk = chk_krDiameter,
                krThicknesschk = chk_krThickness,
                krWeightchk = chk_weight,
                krPriceFactor = priceFactor,
                krTasa1 = krTasa1,
                krTasa2 = krTasa2
        )

        // add bonus line if result price has bonus units
        val finalUnitBonus = price.finalUnitBonus
        // Runs after the parent line is added so the bonus line can reference its id. addBonusLine
        // returns without writing when finalUnitBonus is zero or negative.
        addBonusLine(orderID, account, product, id, finalUnitBonus)

        // The returned id is the UUID of the parent line, not of any bonus line.
        return id
    }

    /**
     * Creates a line from a sales document line, copying its quantities, prices, discounts,
     * subtotal and cost instead of re-pricing through the catalog. Returns null and saves nothing
     * when no product matches the document's product code. The line is stored with modifiedPrice =
     * true, no price list and zero origin flags, and no bonus line is added.
     */
    fun addStandardLine(orderID: String, salesDocumentsLine: SalesDocumentsLine): String? {

        // fill id
        val id = UUID.randomUUID().toString()

        // find account and product data
        val account = AccountController.find(salesDocumentsLine.customerGUID)
        // The account may be null; it is used only for its country code in the waste-tax calls
        // below.
        val product = CatalogController.sharedInstance().findProductByCode(salesDocumentsLine.productCode) ?: return null

        // fill product data
        val productGUID = product.productGUID
        val productCode = product.code
        val productName =
                if (product.nameTranslation != null) product.nameTranslation!!
                else product.name

        val productDescription =
                if (product.descriptionTranslation != null) product.descriptionTranslation!!
                else product.description

        // fill manufacturer data
        var manufacturerName = ""
        val manufacturer = ManufacturerRepository.findByGUID(product.manufacturerGUID)
        manufacturer?.let {
            manufacturerName = it.name
        }

        // fill category data
        var categoryName = ""
        val category = CategoryRepository.findParentCategory(product.productGUID,
                CatalogController.sharedInstance().filter.language)
        category?.let {
            categoryName = it.name
        }

        // fill tax data
        var taxCode = ""
        var taxDesc = ""
        var taxRate: Double = 0.0;
        var taxInfo: Tax = Tax()
        var equalizationTax: Double = 0.0;
        var taxType: String = "";

        val taxModel = TaxesRepository.findByErpId(product.taxCode)

        taxModel?.let { tax ->
            taxCode = tax.code
            taxDesc = tax.description
            taxRate = tax.rate
            equalizationTax = tax.equalizationTax
            taxType = tax.type
            taxInfo = tax
        }

        if (taxCode.length == 0) {
            print("taxCode is empty!")
        }

        // fill quantity data from the sales document line
        val quantityStockPrice = salesDocumentsLine.quantityStock
        val quantityBillingPrice = salesDocumentsLine.quantityBilling

        // A zero price factor is replaced by 1.0 only inside the total; the stored krPriceFactor
        // keeps the document's value, zero included. Example: billing quantity 4, discounted price
        // 2.5 and factor 0 give a total of 10.0.
        val priceFactor = salesDocumentsLine.priceFactor

        // fill calculated basic pricing data
        val workUnit = product.workUnit
        val unitPrice = salesDocumentsLine.unitPrice
        val discount1 = salesDocumentsLine.dto
        val discount2 = salesDocumentsLine.dto2
        val discount3 = salesDocumentsLine.dto3
        val discountDescription = salesDocumentsLine.dtoDescLin
        val finalUnitPrice = salesDocumentsLine.finalUnitPrice
        // The subtotal is taken as the document gives it; only the total is recomputed here from
        // the copied price and discounts.
        val subTotal = salesDocumentsLine.subTotal

        // calculate and save total values with applied discounts
        val finalPrice =  CatalogController.sharedInstance().applyDiscounts(unitPrice, discount1, discount2, discount3)
        // divide by 1.0 instead of a zero price factor to prevent the divide by zero
        val total = GeneralUtils.formatLineTotalValue(quantityBillingPrice * finalPrice / (if (priceFactor == 0.0) 1.0 else priceFactor))

        // fill units and dimensions data
        val unitStock = product.unitStock
        val unitBilling = product.unitBilling
        // Cost comes from the sales document, not from the product as in the catalog-priced
        // overload.
        val cost = salesDocumentsLine.cost
        val isService = product.service

        val krUnitPaq = product.krUnitPaq
        val krPresentation = product.krPresentation ?: ""
        val krType = product.krType
        val krVarious = product.krVarious

        //Tasa de residuos
        val krTasa1 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos1(salesDocumentsLine.krTasa1, account?.countryCode ?: "") else 0.0

        // Both waste-tax rates here come from the document line rather than the product, and a
        // missing account passes an empty country code.
        val krTasa2 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos2(salesDocumentsLine.krTasa2, account?.countryCode ?: "") else 0.0

        //Medidas
        val krLong = product.length
        val krHeight = product.height
        val krWidth = product.width
        val krDiameter = product.diameter
        val krThickness = product.thickness
        val krWeight = product.weight

        val chk_krLong = product.chk_length
        val chk_krHeight = product.chk_height
        val chk_krWidth = product.chk_width
        val chk_krDiameter = product.chk_diameter
        val chk_krThickness = product.chk_thickness
        val chk_weight = product.chk_weight

        // and then save line entity on db
        OrderLineRepository.add(
                id,
                orderID,
                null,
                "",
                productGUID,
                productCode,
                productName,
                productDescription,
                manufacturerName,
                categoryName,
                taxCode,
                taxDesc,
                taxRate,
                equalizationTax,
                taxType,
                taxInfo,
                quantityStockPrice,
                quantityBillingPrice,
                unitStock,
                unitBilling,
                workUnit,
                cost,
                null,
                unitPrice,
                discount1,
                discount2,
                discount3,
                discountDescription,
                finalUnitPrice,
                subTotal,
                total,
                lineState = 0,
                discountsFromCatalog = 0,
                discountsFromCommercialCard = 0,
                service = isService,
                krUnitPaq = krUnitPaq,
                krPresentation = krPresentation,
                psdusunilin = "",
                krType = krType,
                krVarious = krVarious,
                krLong = krLong,
                krHeight = krHeight,
                krWidth = krWidth,
                krDiameter = krDiameter,
                krThickness = krThickness,
                krWeight = krWeight,
                krlongchk = chk_krLong,
                krHeightchk =  chk_krHeight,
                krWidthchk = chk_krWidth,
                krDiameterchk = chk_krDiameter,
                krThicknesschk = chk_krThickness,
                krWeightchk = chk_weight,
                krPriceFactor = priceFactor,
                modifiedPrice = true,
                krTasa1 = krTasa1,
                krTasa2 = krTasa2
        )

        // Because the line is saved with modifiedPrice = true, a later modifyLine keeps these
        // copied prices and only recalculates quantities.
        return id
    }

    /**
     * Creates a line from a quote line in the same way as the sales document overload, but finds
     * the product by GUID in languageCode. Returns null and saves nothing when the product is not
     * found. Prices, discounts, subtotal, cost and krPriceFactor come from the quote; the origin
     * flags are zero, the price list is null, modifiedPrice is true and no bonus line is added.
     */
    fun addStandardLine(orderID: String, quoteLine: OrderLine, languageCode: String? = null): String? {

        // fill id
        val id = UUID.randomUUID().toString()

        // find account and product data
        val account = AccountController.find(quoteLine.customerGUID)
        // languageCode defaults to null and is passed as given to findProductByGUID.
        val product = CatalogController.sharedInstance().findProductByGUID(quoteLine.productGUID, languageCode) ?: return null

        // fill product data
        val productGUID = product.productGUID
        val productCode = product.code
        val productName =
                if (product.nameTranslation != null) product.nameTranslation!!
                else product.name

        val productDescription =
                if (product.descriptionTranslation != null) product.descriptionTranslation!!
                else product.description

        // fill manufacturer data
        var manufacturerName = ""
        val manufacturer = ManufacturerRepository.findByGUID(product.manufacturerGUID)
        manufacturer?.let {
            manufacturerName = it.name
        }

        // fill category data
        var categoryName = ""
        val category = CategoryRepository.findParentCategory(product.productGUID,
                CatalogController.sharedInstance().filter.language)
        category?.let {
            categoryName = it.name
        }

        // fill tax data
        var taxCode = ""
        var taxDesc = ""
        var taxRate: Double = 0.0;
        var taxInfo: Tax = Tax()
        var equalizationTax: Double = 0.0;
        var taxType: String = "";

        val taxModel = TaxesRepository.findByErpId(product.taxCode)

        taxModel?.let { tax ->
            taxCode = tax.code
            taxDesc = tax.description
            taxRate = tax.rate
            equalizationTax = tax.equalizationTax
            taxType = tax.type
            taxInfo = tax
        }

        if (taxCode.length == 0) {
            print("taxCode is empty!")
        }

        // fill quantity data from the quote line
        val quantityStockPrice = quoteLine.quantityStock
        val quantityBillingPrice = quoteLine.quantityBilling

        // fill calculated basic pricing data
        val workUnit = product.workUnit
        val unitPrice = quoteLine.unitPrice
        val discount1 = quoteLine.discount1
        val discount2 = quoteLine.discount2
        val discount3 = quoteLine.discount3
        val discountDescription = quoteLine.discountDescription
        val finalUnitPrice = quoteLine.finalUnitPrice

        // The quote's price factor is both the divisor of the total here and the stored
        // krPriceFactor.
        val priceFactor = quoteLine.krPriceFactor
        val subTotal = quoteLine.subTotal

        // calculate and save total values with applied discounts
        val finalPrice =  CatalogController.sharedInstance().applyDiscounts(unitPrice, discount1, discount2, discount3)
        // Example: billing quantity 6, discounted price 4.0 and factor 2 give 24.0 / 2 = 12.0
        // before formatting.
        val total = GeneralUtils.formatLineTotalValue(quantityBillingPrice * finalPrice / priceFactor)

        // fill units and dimensions data
        val unitStock = product.unitStock
        val unitBilling = product.unitBilling
        val cost = quoteLine.cost
        val service = product.service
        val discountsFromCatalog = 0
        val discountsFromCommercialCard = 0
        val krUnitPaq = product.krUnitPaq
        val krPresentation = if((product.krPresentation!=null)) product.krPresentation!! else ""
        val krType = product.krType

        val krVarious = product.krVarious

        // Waste-tax rates are read from the quote line, so they can differ from the product's
        // current rates; an unknown account passes an empty country code.
        val krTasa1 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos1(quoteLine.krTasa1, account?.countryCode ?: "") else 0.0

        val krTasa2 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos2(quoteLine.krTasa2, account?.countryCode ?: "") else 0.0

        val krLong = product.length
        val krHeight = product.height
        val krWidth = product.width
        val krDiameter = product.diameter
        val krThickness = product.thickness
        val krWeight = product.weight

        val chk_krLong = product.chk_length
        val chk_krHeight = product.chk_height
        val chk_krWidth = product.chk_width
        val chk_krDiameter = product.chk_diameter
        val chk_krThickness = product.chk_thickness
        val chk_weight = product.chk_weight

        // and then save line entity on db
        OrderLineRepository.add(
                id,
                orderID,
                null,
                "",
                productGUID,
                productCode,
                productName,
                productDescription,
                manufacturerName,
                categoryName,
                taxCode,
                taxDesc,
                taxRate,
                equalizationTax,
                taxType,
                taxInfo,
                quantityStockPrice,
                quantityBillingPrice,
                unitStock,
                unitBilling,
                workUnit,
                cost,
                null,
                unitPrice,
                discount1,
                discount2,
                discount3,
                discountDescription,
                finalUnitPrice,
                subTotal,
                total,
                lineState = 0,
                discountsFromCatalog,
                discountsFromCommercialCard,
                service = service,
                krUnitPaq =  krUnitPaq,
                krPresentation =  krPresentation,
                psdusunilin = "",
                krType = krType,
                krVarious = krVarious,
                krLong =  krLong,
                krHeight =  krHeight,
                krWidth =  krWidth,
                krDiameter =  krDiameter,
                krThickness =  krThickness,
                krWeight =  krWeight,
                krlongchk = chk_krLong,
                krHeightchk =  chk_krHeight,
                krWidthchk = chk_krWidth,
                krDiameterchk = chk_krDiameter,
                krThicknesschk = chk_krThickness,
                krWeightchk = chk_weight,
                krPriceFactor = priceFactor,
                modifiedPrice = true,
                krTasa1 = krTasa1,
                krTasa2 = krTasa2
        )

        // Returns the new line's UUID; callers get null only from the product lookup above.
        return id
    }

    /**
     * Re-prices an existing line for a new quantity and saves it. Name, description, manufacturer,
     * category, tax, units, cost and waste taxes are always refreshed from the product and
     * account. Prices depend on orderLine.modifiedPrice; afterwards the line is saved and its
     * bonus line is replaced.
     */
    fun modifyLine(orderLine: OrderLine, account: Account, product: Product, quantity: Double) {

        //fill name and description from product
        orderLine.name = if (product.nameTranslation != null) product.nameTranslation!! else product.name
        orderLine.description = if (product.descriptionTranslation != null) product.descriptionTranslation!! else product.description

        //fill manufacturer data
        orderLine.manufacturer = ""
        // Each field is reset before its lookup, so a product that no longer has a manufacturer,
        // category or tax does not keep the previous values.
        ManufacturerRepository.findByGUID(product.manufacturerGUID)?.let {
            orderLine.manufacturer = it.name
        }

        //fill category data
        orderLine.category = ""
        CategoryRepository.findParentCategory(product.productGUID, CatalogController.sharedInstance().filter.language)?.let {
            orderLine.category = it.name
        }

        //fill tax data
        orderLine.taxCode = ""
        orderLine.taxDesc = ""
        orderLine.taxRate = 0.0
        orderLine.equalizationTax = 0.0
        orderLine.taxType = ""
        // Unlike the add paths, a missing tax leaves taxInfo null rather than a default Tax.
        orderLine.taxInfo = null

        TaxesRepository.findByErpId(product.taxCode)?.let {
            orderLine.taxCode = it.code
            orderLine.taxDesc = it.description
            orderLine.taxRate = it.rate
            orderLine.equalizationTax = it.equalizationTax
            orderLine.taxType = it.type
            orderLine.taxInfo = it
        }

        if (orderLine.taxCode.length == 0) {
            print("taxCode is empty!")
        }

        // fill price data and info from commonCatalogController. It is already with discounts calculated

        var price = Price()

        // Lines built from sales documents or quotes are saved with modifiedPrice = true, so they
        // keep their copied prices here. A false or null flag re-prices the line from the catalog.
        if (orderLine.modifiedPrice == true) {

            // if modified price, keep the line's price and discounts and only recalculate quantity stock and billing

            val quantityData = CommonCatalogController.calculateQuantityStockAndBilling(product, quantity)
            // Only the quantities are new in this branch. Unit price, factor, final price and the
            // three discounts are carried over from the line into a fresh Price, and its
            // finalUnitBonus keeps whatever Price() starts with.
            price.unitPrice = orderLine.unitPrice
            price.priceFactor = orderLine.krPriceFactor
            price.finalUnitPrice = orderLine.finalUnitPrice
            price.discount1 = orderLine.discount1
            price.discount2 = orderLine.discount2
            price.discount3 = orderLine.discount3
            price.quantity = quantityData.stock
            price.quantity2 = quantityData.billing

        } else {

            // if not modified price, set fields from getPrice function

            price = CatalogController.sharedInstance().getPrice(account, product = product, quantity = quantity)

            //get priceListCode object from priceListCode
            orderLine.priceListCode = account.priceListCode
            // The price list code is copied from the account and the price list is looked up
            // again; without a code the price list is cleared to null.
            account.priceListCode?.let {
                orderLine.priceList = PriceListRepository.findByGUID(it)
            } ?: run {
                orderLine.priceList = null
            }
        }

        // Both branches meet here and write the Price back to the line. In both cases the discount
        // description is rebuilt from the Price object.
        orderLine.quantityStock = price.quantity
        orderLine.quantityBilling = price.quantity2
        orderLine.unitPrice = price.unitPrice
        orderLine.discount1 = price.discount1
        orderLine.discount2 = price.discount2
        orderLine.discount3 = price.discount3
        orderLine.discountDescription = price.getDiscountDescription()
        orderLine.finalUnitPrice = price.finalUnitPrice

        // Both totals divide by the line's stored krPriceFactor, which this method leaves
        // unchanged. Example: unit price 10.0, billing quantity 3 and factor 1 give a subtotal of
        // 30.0; if applyDiscounts returns 9.0, the total is 27.0.
        orderLine.subTotal = GeneralUtils.formatLineTotalValue(price.unitPrice * orderLine.quantityBilling / orderLine.krPriceFactor)
        orderLine.total = GeneralUtils.formatLineTotalValue(price.quantity2 * CatalogController.sharedInstance().applyDiscounts(price.unitPrice, price.discount1, price.discount2, price.discount3) / orderLine.krPriceFactor)
        orderLine.unitStock = product.unitStock
        orderLine.unitBilling = product.unitBilling
        // Cost is overwritten with the product's cost in both branches, including on lines whose
        // cost was copied from a document or quote.
        orderLine.cost = product.cost

        // Waste taxes are recomputed from the product's rates and the account's country, even for
        // modified-price lines.
        orderLine.krTasa1 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos1(product.krTasa1, account.countryCode) else 0.0
        orderLine.krTasa2 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos2(product.krTasa2, account.countryCode) else 0.0

        // The line is saved before its bonus is touched, so the new bonus line points at the
        // stored parent id.
        OrderLineRepository.modify(orderLine)

        // and finally replace the bonus line if result price has bonus units
        OrderLineRepository.removeBonus(orderLine.orderInternalID, product.productGUID)
        // Any bonus line for this order and product is removed first, and a new one is added only
        // if the price yields positive bonus units. Example: a quantity change that drops
        // finalUnitBonus to 0 leaves the line with no bonus.
        addBonusLine(orderLine.orderInternalID, account, product, orderLine.id, price.finalUnitBonus)
    }

    /**
     * Writes a free-goods child line linked to its parent through parentOrderLineID. All prices,
     * discounts, subtotal and total are 0.0 with an empty discount description, and the billing
     * quantity is the bonus unit count itself.
     */
    private fun addBonusLine(orderID: String, account: Account, product: Product, parentOrderLineID: String, finalUnitBonus: Double) {

        // Zero or negative bonus units mean nothing is written.
        if (finalUnitBonus <= 0) {
            return
        }

        // fill id
        val id = UUID.randomUUID().toString()

        // set bonus line fields

        // set product data
        val productGUID = product.productGUID
        val productCode = product.code
        val productName =
                if (product.nameTranslation != null) product.nameTranslation!!
                else product.name

        val productDescription =
                if (product.descriptionTranslation != null) product.descriptionTranslation!!
                else product.description


        //fill manufacturer data
        val manufacturerModel = ManufacturerRepository.findByGUID(product.manufacturerGUID)

        // A missing manufacturer or category falls back to an empty name, as in the other paths.
        val manufacturerName = manufacturerModel?.let {
            it.name
        } ?: run {
            ""
        }


        //fill category data
        val categoryModel = CategoryRepository.findParentCategory(product.productGUID, CatalogController.sharedInstance().filter.language)

        val categoryName = categoryModel?.let {
            it.name
        } ?: run {
            ""
        }

        // fill tax data
        var taxCode = ""
        var taxDesc = ""
        var taxRate: Double = 0.0;
        var taxInfo: Tax = Tax()
        var equalizationTax: Double = 0.0;
        var taxType: String = "";

        val taxModel = TaxesRepository.findByErpId(product.taxCode)

        taxModel?.let { tax ->
            taxCode = tax.code
            taxDesc = tax.description
            taxRate = tax.rate
            equalizationTax = tax.equalizationTax
            taxType = tax.type
            taxInfo = tax
        }

        // The bonus line stores the account's price list if one is found, otherwise null.
        var priceList: PriceList? = null
        account.priceListCode?.let {
            priceList = PriceListRepository.findByGUID(it)
        }

        // get quantity stock and billing
        val stockQuantity = CatalogController.sharedInstance().calculateQuantityStock(product, finalUnitBonus)
        val billingQuantity = finalUnitBonus

        // fill units and dimensions data
        val unitStock = product.unitStock
        val unitBilling = product.unitBilling
        val workUnit = product.workUnit
        val cost = product.cost
        val service = product.service
        // Bonus lines start in state 0 with both origin flags cleared.
        val lineState = 0
        val discountsFromCatalog: Int = 0
        val discountsFromCommercialCard: Int = 0
        val krUnitPaq = product.krUnitPaq
        val krPresentation = product.krPresentation ?: ""

        // Bonus lines never carry a pending-material reference.
        val psdu_uni_lin = ""

        val krType = product.krType
        val krVarious = product.krVarious

        // Under the alvedor integration waste taxes are still computed for the bonus line, even
        // though its prices are zero.
        val krTasa1 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos1(product.krTasa1, account.countryCode) else 0.0
        val krTasa2 = if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) getTasaResiduos2(product.krTasa2, account.countryCode) else 0.0

        //Medidas
        val krLong = product.length
        val krHeight = product.height
        val krWidth = product.width
        val krDiameter = product.diameter
        val krThickness = product.thickness
        val krWeight = product.weight

        val chk_krLong = product.chk_length
        val chk_krHeight = product.chk_height
        val chk_krWidth = product.chk_width
        val chk_krDiameter = product.chk_diameter
        val chk_krThickness = product.chk_thickness
        val chk_weight = product.chk_weight

        // Fixed factor of 1.0 for the bonus line; no division in this method uses it.
        val krPriceFactor: Double = 1.0

        OrderLineRepository.add(
                id,
                orderID,
                parentOrderLineID,
                "",
                productGUID,
                productCode,
                productName,
                productDescription,
                manufacturerName,
                categoryName,
                taxCode,
                taxDesc,
                taxRate,
                equalizationTax,
                taxType,
                taxInfo,
                stockQuantity,
                billingQuantity,
                unitStock,
                unitBilling,
                workUnit,
                cost,
                priceList,
                0.0,
                0.0,
                0.0,
                0.0,
                "",
                0.0,
                0.0,
                0.0,
                lineState,
                discountsFromCatalog,
                discountsFromCommercialCard,
                service = service,
                krUnitPaq =  krUnitPaq,
                krPresentation =  krPresentation,
                psdusunilin = psdu_uni_lin,
                krType = krType,
                krVarious = krVarious,
                krLong =  krLong,
                krHeight =  krHeight,
                krWidth =  krWidth,
                krDiameter =  krDiameter,
                krThickness =  krThickness,
                krWeight =  krWeight,
                krlongchk = chk_krLong,
                krHeightchk =  chk_krHeight,
                krWidthchk = chk_krWidth,
                krDiameterchk = chk_krDiameter,
                krThicknesschk = chk_krThickness,
                krWeightchk = chk_weight,
                krPriceFactor = krPriceFactor,
                krTasa1 = krTasa1,
                krTasa2 = krTasa2
        )

    }

    /**
     * Returns krTasa1 when every enabled rule allows it, otherwise 0.0. The rate must be positive
     * and aplicarResidus1 must be on. The customer check must pass, and if foreign sales are
     * excluded the account country must equal defaultCountry.
     */
    fun getTasaResiduos1(krTasa1 : Double, accountCountryCode: String) : Double{

        var tasaResiduos : Double = 0.0

        // The customer flag comes from the cart's current order, not from the account the callers
        // pass. With no current order the flag counts as 0, so the rate is dropped whenever
        // customer control is on.
        val aplicarKrTasa1 : Int = (CartController.sharedInstance().getCurrentOrder()?.aplicarKrTasa1 ?: 0)
        val tasaRespiduos1AplicadoCliente : Boolean = aplicarKrTasa1 == 1

        // Example: rate 0.4, with apply on, control on, order flag 1, foreign exclusion on and the
        // account country equal to the default country, returns 0.4; the same inputs with a
        // different country return 0.0.
        if (krTasa1 > 0.0){ //Si la tasa de residuos es mayor que 0
            // The settings are read only for a positive rate.
            val isAplicarTasa1 : Boolean = UserSettings.aplicarResidus1.invoke() //Está activado "Indicar Si aplica Residus BASIC"
            val isNoAplicarTasa1 : Boolean = UserSettings.noAplicarAVentasExtranjerasResidus1.invoke() //Está activa "No Aplicar a Ventas Extranjeras" en RSN
            val isControlAplicacionTasa1 : Boolean = UserSettings.controlAplicacióClientResidus1.invoke() //Está activa "Control Aplicación a Cliente" en RSN

            if (isAplicarTasa1){ //Si está activado aplicar residuos básic en RSN.
                // Passes when customer control is off, or when it is on and the order flag equals
                // 1.
                if (!isControlAplicacionTasa1 || tasaRespiduos1AplicadoCliente){ //Si está desactivado el control de aplicación a cliente o el cliente está marcado como aplicar tasa de residuos 1
                    if (isNoAplicarTasa1){ //Si está activado no aplicar a ventas extranjeras
                        // The comparison is exact string equality between the account's country
                        // code and the default country setting.
                        if (accountCountryCode == UserSettings.defaultCountry.invoke()) tasaResiduos = krTasa1 //Si el país del cliente es el predeterminado
                    } else tasaResiduos = krTasa1 //Si está desactivado no aplicar a ventas extranjeras
                }
            }
        }
        // The result is either the input rate unchanged or 0.0; no scaling is applied.
        return tasaResiduos
    }

    /**
     * Applies the same rules as getTasaResiduos1 to the second rate. It uses its own settings
     * aplicarResidus2, noAplicarAVentasExtranjerasResidus2 and controlAplicacióClientResidus2, and
     * the order's aplicarKrTasa2 flag.
     */
    fun getTasaResiduos2(krTasa2 : Double, accountCountryCode: String) : Double{

        //Tasa de residuos 2

        var tasaResiduos : Double = 0.0
        // No current order counts as flag 0, which fails the customer check when control is on.
        val aplicarKrTasa2 : Int = (CartController.sharedInstance().getCurrentOrder()?.aplicarKrTasa2 ?: 0)
        val tasaRespiduos2AplicadoCliente : Boolean = aplicarKrTasa2 == 1

        // Rates of zero or below skip the settings and return 0.0. Example: rate 1.2 with apply on
        // and both control and foreign exclusion off returns 1.2 for any country.
        if (krTasa2 > 0.0) {

            val isAplicarTasa2 : Boolean = UserSettings.aplicarResidus2.invoke() //Está activado "Indicar Si aplica Residus BASIC"
            val isNoAplicarTasa2 : Boolean = UserSettings.noAplicarAVentasExtranjerasResidus2.invoke() //Está activa "No Aplicar a Ventas Extranjeras" en RSN
            val isControlAplicacionTasa2 : Boolean = UserSettings.controlAplicacióClientResidus2.invoke() //Está activa "Control Aplicación a Cliente" en RSN

            if (isAplicarTasa2){ //Si está activado aplicar residuos básic en RSN.
                if (!isControlAplicacionTasa2 || tasaRespiduos2AplicadoCliente){ //Si está desactivado el control de aplicación a cliente o el cliente está marcado como aplicar tasa de residuos 2
                    if (isNoAplicarTasa2){ //Si está activado no aplicar a ventas extranjeras
                        if (accountCountryCode == UserSettings.defaultCountry.invoke()) tasaResiduos = krTasa2 //Si el país del cliente es el predeterminado
                    } else tasaResiduos = krTasa2 //Si está desactivado no aplicar a ventas extranjeras
                }
            }
        }
        // Either the unchanged second rate or 0.0.
        return tasaResiduos
    }

}
