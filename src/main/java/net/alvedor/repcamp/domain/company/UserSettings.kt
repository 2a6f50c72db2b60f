/*
 * Keeps a company user's configuration in SharedPreferences and serves it to the rest of the app
 * through one object. load(companyUserGUID) reads each known parameter from ParameterRepository,
 * falls back to a fixed default when the parameter or its value is absent, and writes the result
 * under the USER_SETTINGS_* keys. remove() writes most of those keys back to the same defaults.
 * The accessors are reassignable function values. The formatting and document ones read
 * SharedPreferences on each call, so they reflect the last load or remove. The others delegate to
 * functions or properties of this package.
 */
package net.alvedor.repcamp.domain.company

import android.content.SharedPreferences
import java.util.ArrayList
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.api.services.CategoryFilterType
import net.alvedor.repcamp.db.repositories.ParameterRepository
import net.alvedor.repcamp.domain.supervis.Parameter
import net.alvedor.repcamp.utils.CFCurrencyPosition
import net.alvedor.repcamp.utils.CFSeparator

/**
 * Copies the company user's parameters from ParameterRepository into SharedPreferences in load().
 * The accessors below then read them back, or ask this package's parameter readers, on every call.
 */
object UserSettings
{
    // Each constant is the SharedPreferences key itself, so changing a string leaves values saved
    // under the old text unread. Several keys (integration_type, country_default, state_default,
    // activity_code, category_code, zone, krcost, opportunity_likely_definition, document_level)
    // use the same text as the repository parameter names that load looks up.
    const val USER_SETTINGS_CURRENCY = "user_settings_currency"
    const val USER_SETTINGS_SYMBOL = "user_settings_symbol"
    const val USER_SETTINGS_POSITION = "user_settings_position"
    const val USER_SETTINGS_DECIMAL_POINT = "user_settings_decimal_point"
    const val USER_SETTINGS_THOUSAND_POINT = "user_settings_thousand_point"
    const val USER_SETTINGS_DECIMAL_PRECISION = "user_settings_decimal_precision"
    const val USER_SETTINGS_QUANTITY_PRECISION = "user_settings_quantity_precision"
    const val USER_SETTINGS_SHOW_STOCK = "user_settings_show_stock"
    const val USER_SETTINGS_DATE_FORMAT = "user_settings_date_format"
    // Its text has no currency part, and it is a separate key from
    // USER_SETTINGS_DECIMAL_PRECISION. Load and remove write it with putInt, and
    // currencyDecimalPrecision reads it with getInt, so it must stay an Int.
    const val USER_SETTINGS_CURRENCY_PRECISION = "user_settings_precision"
    const val USER_SETTINGS_INTEGRATION_TYPE = "integration_type"
    const val USER_SETTINGS_LANGUAGE = "user_settings_language"
    // The two tax flags are written only by remove(), as 1. Load never sets them, so until
    // remove() runs they read the accessor default 0.
    const val USER_SETTINGS_SHOW_TAX_DOC_ORDERS = "user_settings_show_tax_doc_orders"
    const val USER_SETTINGS_SHOW_TAX_DOC_QUOTES = "user_settings_show_tax_doc_quotes"
    const val USER_SETTINGS_SHOW_IMAGE_DOC_ORDERS = "user_settings_show_image_doc_orders"
    const val USER_SETTINGS_SHOW_IMAGE_DOC_QUOTES = "user_settings_show_image_doc_quotes"
    const val USER_SETTINGS_DEFAULT_COUNTRY = "country_default"
    const val USER_SETTINGS_DEFAULT_STATE = "state_default"
    const val USER_SETTINGS_DEFAULT_ACTIVITY_CODE = "activity_code"
    const val USER_SETTINGS_DEFAULT_CATEGORY_CODE = "category_code"
    const val USER_SETTINGS_DEFAULT_ZONE = "zone"
    const val USER_SETTINGS_DEFAULT_KRCOST = "krcost"
    const val USER_SETTINGS_OPPORTUNITY_LIKELY_DEFINITION = "opportunity_likely_definition"
    const val USER_SETTINGS_MEDIA_LEVEL = "document_level"
    // Neither load nor remove writes this key, so defaultCaseProject returns an empty string until
    // some other code stores a value.
    const val USER_SETTINGS_DEFAULT_CASE_PROJECT = "caseproject_default"

    // No accessor goes through this instance; each calls its parameter reader in this package.
    val appDelegate = AppDelegate()
    // Captured once when the object is first touched. The accessors call
    // AppDelegate.sharedPreferences again each time instead.
    val settings: SharedPreferences = AppDelegate.sharedPreferences

    // Reads one parameter at a time by key for companyUserGUID and writes each with its own
    // edit().apply(). apply() updates the in-memory preferences at once and saves to disk in the
    // background, so the accessors see the new values as soon as load returns. If a present value
    // is not an integer string, toInt() throws for an integer setting. The keys written before it
    // are then updated and the ones after it keep their old values.
    fun load(companyUserGUID: String)
    {
        // A missing currency parameter, or one with a null value, is stored as an empty string
        // rather than a code.
        val currency = ParameterRepository.findByKey(companyUserGUID, "currency")
        if (currency?.value == null) { settings.edit().putString(USER_SETTINGS_CURRENCY, "").apply() }
        else { settings.edit().putString(USER_SETTINGS_CURRENCY, currency.value).apply() }

        val symbol = ParameterRepository.findByKey(companyUserGUID, "currency_symbol")
        // Here only a missing parameter takes the "$" default, because the check is made on the
        // parameter and not on its value.
        if (symbol == null) { settings.edit().putString(USER_SETTINGS_SYMBOL, "$").apply() }
        else { settings.edit().putString(USER_SETTINGS_SYMBOL, symbol.value).apply() }

        // currencyPosition later maps the stored letter through CFCurrencyPosition.findBy. "L" is
        // stored when the parameter or its value is absent.
        val position = ParameterRepository.findByKey(companyUserGUID, "currency_position")
        if (position?.value == null) { settings.edit().putString(USER_SETTINGS_POSITION, "L").apply() }
        else { settings.edit().putString(USER_SETTINGS_POSITION, position.value).apply() }

        // A value such as "3" is stored as the Int 3. An empty string reaches toInt() and throws
        // NumberFormatException.
        val precision = ParameterRepository.findByKey(companyUserGUID, "currency_precision")
        if (precision?.value == null) { settings.edit().putInt(USER_SETTINGS_CURRENCY_PRECISION, 2).apply() }
        else { settings.edit().putInt(USER_SETTINGS_CURRENCY_PRECISION, precision.value!!.toInt()).apply() }

        // The defaults are "," for decimals and "." for grouping. decimalSeparator and
        // groupingSeparator turn these texts into CFSeparator values through findBy.
        val decimalPoint = ParameterRepository.findByKey(companyUserGUID, "decimal_point")
        if (decimalPoint?.value == null) { settings.edit().putString(USER_SETTINGS_DECIMAL_POINT, ",").apply() }
        else { settings.edit().putString(USER_SETTINGS_DECIMAL_POINT, decimalPoint.value).apply() }

        val thousandPoint = ParameterRepository.findByKey(companyUserGUID, "thousand_point")
        if (thousandPoint?.value == null) { settings.edit().putString(USER_SETTINGS_THOUSAND_POINT, ".").apply() }
        else { settings.edit().putString(USER_SETTINGS_THOUSAND_POINT, thousandPoint.value).apply() }

        val decimalPrecision = ParameterRepository.findByKey(companyUserGUID, "decimal_precision")
        // There are three cases. A missing parameter or null value stores 2. An empty string
        // stores nothing and keeps the previous value. Any other text is parsed, so "4" stores 4.
        if (decimalPrecision?.value == null) { settings.edit().putInt(USER_SETTINGS_DECIMAL_PRECISION, 2).apply() }
        else if (decimalPrecision?.value != "") { settings.edit().putInt(USER_SETTINGS_DECIMAL_PRECISION, decimalPrecision?.value!!.toInt()).apply() }

        val quantityDecimals = ParameterRepository.findByKey(companyUserGUID, "quantity_decimals")
        // Follows the same three-way rule as decimal precision, with default 0. An empty value
        // leaves the last stored quantity precision unchanged.
        if (quantityDecimals?.value == null) { settings.edit().putInt(USER_SETTINGS_QUANTITY_PRECISION, 0).apply() }
        else if (quantityDecimals?.value != null && quantityDecimals?.value != "") { settings.edit().putInt(USER_SETTINGS_QUANTITY_PRECISION, quantityDecimals?.value!!.toInt()).apply() }

        val showStock = ParameterRepository.findByKey(companyUserGUID, "show_stock")
        // Stores 1 when the parameter is absent. A value of "0" stores 0, which ShouldShowStock
        // reads back. An empty value writes nothing.
        if (showStock?.value == null) { settings.edit().putInt(USER_SETTINGS_SHOW_STOCK, 1).apply() }
        else if (showStock?.value != null && showStock?.value != "") { settings.edit().putInt(USER_SETTINGS_SHOW_STOCK, showStock?.value!!.toInt()).apply() }

        val dateFormat = ParameterRepository.findByKey(companyUserGUID, "date_format_short")
        // In Java date patterns, lowercase mm means minutes, so every "mm" becomes "MM" (month).
        // For example, "dd/mm/yyyy" is stored as "dd/MM/yyyy". The replace applies to the whole
        // string, so a time part such as "HH:mm" would also become "HH:MM".
        if (dateFormat?.value == null) { settings.edit().putString(USER_SETTINGS_DATE_FORMAT, "dd.MM.yyyy").apply() }
        else { settings.edit().putString(USER_SETTINGS_DATE_FORMAT, dateFormat.value?.replace("mm", "MM")).apply() }

        val integrationType = ParameterRepository.findByKey(companyUserGUID, "integration_type")
        // Stored as the enum's toString(). integrationType maps it back through
        // IntegrationTypeProvider, so both sides must agree on the text.
        if (integrationType?.value == null) { settings.edit().putString(USER_SETTINGS_INTEGRATION_TYPE, IntegrationType.none.toString()).apply() }
        else { settings.edit().putString(USER_SETTINGS_INTEGRATION_TYPE, integrationType.value).apply() }

        val language = ParameterRepository.findByKey(companyUserGUID, "language")
        if (language?.value == null) { settings.edit().putString(USER_SETTINGS_LANGUAGE, "en").apply() }
        else { settings.edit().putString(USER_SETTINGS_LANGUAGE, language.value).apply() }

        // Seed the spotlight parameters while no language parameter is stored
        if (ParameterRepository.findByKey(companyUserGUID, "language")?.value == null) ParameterRepository.add(Parameter(companyUserGUID, LOCAL_SETTINGS.SPOTLIGHT_CUSTOMERS.toString(), "1", null, 1))
        // Each of these lines repeats the repository lookup for "language", so the "en" written to
        // preferences above has no bearing on the check. No check is made for spotlight entries
        // already in the repository before add is called.
        if (ParameterRepository.findByKey(companyUserGUID, "language")?.value == null) ParameterRepository.add(Parameter(companyUserGUID, LOCAL_SETTINGS.SPOTLIGHT_CONTACTS.toString(), "1", null, 1))
        if (ParameterRepository.findByKey(companyUserGUID, "language")?.value == null) ParameterRepository.add(Parameter(companyUserGUID, LOCAL_SETTINGS.SPOTLIGHT_PROSPECTS.toString(), "1", null, 1))
        if (ParameterRepository.findByKey(companyUserGUID, "language")?.value == null) ParameterRepository.add(Parameter(companyUserGUID, LOCAL_SETTINGS.SPOTLIGHT_LEADS.toString(), "1", null, 1))
        if (ParameterRepository.findByKey(companyUserGUID, "language")?.value == null) ParameterRepository.add(Parameter(companyUserGUID, LOCAL_SETTINGS.SPOTLIGHT_PRODUCTS.toString(), "1", null, 1))

        // Unlike the precision settings, an empty string is not skipped here. It goes to toInt()
        // and throws.
        val showImageDocOrder = ParameterRepository.findByKey(companyUserGUID, "show_image_doc_order")
        if (showImageDocOrder?.value == null) { settings.edit().putInt(USER_SETTINGS_SHOW_IMAGE_DOC_ORDERS, 0).apply() }
        else { settings.edit().putInt(USER_SETTINGS_SHOW_IMAGE_DOC_ORDERS, showImageDocOrder.value!!.toInt()).apply() }

        val showImageDocQuote = ParameterRepository.findByKey(companyUserGUID, "show_image_doc_quote")
        // A missing parameter or a null value takes the default 0. Any other value must be an
        // integer string for toInt().
        if (showImageDocQuote?.value == null) { settings.edit().putInt(USER_SETTINGS_SHOW_IMAGE_DOC_QUOTES, 0).apply() }
        else { settings.edit().putInt(USER_SETTINGS_SHOW_IMAGE_DOC_QUOTES, showImageDocQuote.value!!.toInt()).apply() }

        // The settings from here through opportunity_likely_definition all store an empty string
        // when absent and otherwise copy the text unchanged.
        val defaultCountry = ParameterRepository.findByKey(companyUserGUID, "country_default")
        if (defaultCountry?.value == null) { settings.edit().putString(USER_SETTINGS_DEFAULT_COUNTRY, "").apply() }
        else { settings.edit().putString(USER_SETTINGS_DEFAULT_COUNTRY, defaultCountry.value).apply() }

        val defaultState = ParameterRepository.findByKey(companyUserGUID, "state_default")
        if (defaultState?.value == null) { settings.edit().putString(USER_SETTINGS_DEFAULT_STATE, "").apply() }
        else { settings.edit().putString(USER_SETTINGS_DEFAULT_STATE, defaultState.value).apply() }

        val defActivityCode = ParameterRepository.findByKey(companyUserGUID, "activity_code")
        if (defActivityCode?.value == null) { settings.edit().putString(USER_SETTINGS_DEFAULT_ACTIVITY_CODE, "").apply() }
        else { settings.edit().putString(USER_SETTINGS_DEFAULT_ACTIVITY_CODE, defActivityCode.value).apply() }

        val defCategoryCode = ParameterRepository.findByKey(companyUserGUID, "category_code")
        if (defCategoryCode?.value == null) { settings.edit().putString(USER_SETTINGS_DEFAULT_CATEGORY_CODE, "").apply() }
        else { settings.edit().putString(USER_SETTINGS_DEFAULT_CATEGORY_CODE, defCategoryCode.value).apply() }

        val defZone = ParameterRepository.findByKey(companyUserGUID, "zone")
        if (defZone?.value == null) { settings.edit().putString(USER_SETTINGS_DEFAULT_ZONE, "").apply() }
        else { settings.edit().putString(USER_SETTINGS_DEFAULT_ZONE, defZone.value).apply() }

        val defKRCost = ParameterRepository.findByKey(companyUserGUID, "krcost")
        if (defKRCost?.value == null) { settings.edit().putString(USER_SETTINGS_DEFAULT_KRCOST, "").apply() }
        else { settings.edit().putString(USER_SETTINGS_DEFAULT_KRCOST, defKRCost.value).apply() }

        val opportunityLikelyDefinition = ParameterRepository.findByKey(companyUserGUID, "opportunity_likely_definition")
        if (opportunityLikelyDefinition?.value == null) { settings.edit().putString(USER_SETTINGS_OPPORTUNITY_LIKELY_DEFINITION, "").apply() }
        else { settings.edit().putString(USER_SETTINGS_OPPORTUNITY_LIKELY_DEFINITION, opportunityLikelyDefinition.value).apply() }

        val documentLevel = ParameterRepository.findByKey(companyUserGUID, "document_level")
        // Kotlin parses this as (documentLevel?.value ?: null) == null, so it is true exactly when
        // the parameter or its value is missing. That case stores MediaLevel.sellerLevel.value.
        // Otherwise the text is parsed with toInt().
        if (documentLevel?.value ?: null == null) { settings.edit().putInt(USER_SETTINGS_MEDIA_LEVEL, MediaLevel.sellerLevel.value).apply() }
        else { settings.edit().putInt(USER_SETTINGS_MEDIA_LEVEL, documentLevel?.value!!.toInt()).apply() }
    }

    // Writes the same defaults that load falls back to, plus 1 for both tax flags.
    // USER_SETTINGS_SHOW_IMAGE_DOC_QUOTES, USER_SETTINGS_DEFAULT_CASE_PROJECT and the country,
    // state, activity, category, zone, krcost and opportunity keys are not written here. They keep
    // whatever the last load stored.
    fun remove()
    {
        settings.edit().putString(USER_SETTINGS_CURRENCY, "").apply()
        settings.edit().putString(USER_SETTINGS_SYMBOL, "$").apply()
        settings.edit().putString(USER_SETTINGS_POSITION, "L").apply()
        settings.edit().putInt(USER_SETTINGS_CURRENCY_PRECISION, 2).apply()
        settings.edit().putString(USER_SETTINGS_DECIMAL_POINT, ",").apply()
        settings.edit().putString(USER_SETTINGS_THOUSAND_POINT, ".").apply()
        settings.edit().putInt(USER_SETTINGS_DECIMAL_PRECISION, 2).apply()
        settings.edit().putInt(USER_SETTINGS_QUANTITY_PRECISION, 0).apply()
        settings.edit().putInt(USER_SETTINGS_SHOW_STOCK, 1).apply()
        settings.edit().putString(USER_SETTINGS_DATE_FORMAT, "dd.MM.yyyy").apply()
        settings.edit().putString(USER_SETTINGS_INTEGRATION_TYPE, IntegrationType.none.toString()).apply()
        settings.edit().putString(USER_SETTINGS_LANGUAGE, "en").apply()
        settings.edit().putInt(USER_SETTINGS_SHOW_TAX_DOC_ORDERS, 1).apply()
        settings.edit().putInt(USER_SETTINGS_SHOW_TAX_DOC_QUOTES, 1).apply()
        settings.edit().putInt(USER_SETTINGS_SHOW_IMAGE_DOC_ORDERS, 0).apply()
        settings.edit().putInt(USER_SETTINGS_MEDIA_LEVEL, MediaLevel.sellerLevel.value).apply()
    }

    // Every accessor is a var holding a lambda, so a caller can replace one with another function.
    // Each call runs the lambda again and reads the current preference, with no cached copy.
    var currency: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_CURRENCY, "")!!
    }

    var currencySymbol: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_SYMBOL, "$")!!
    }

    var currencyPosition: () -> CFCurrencyPosition = {
        CFCurrencyPosition.findBy(value = AppDelegate.sharedPreferences.getString(USER_SETTINGS_POSITION, "L")!!)
    }

    // Reads 0 when the key was never written, while load and remove both store 2. Before the first
    // load or remove, this therefore returns 0 rather than 2.
    var currencyDecimalPrecision: () -> Int = {
        AppDelegate.sharedPreferences.getInt(USER_SETTINGS_CURRENCY_PRECISION, 0)
    }

    // findBy maps the stored text, such as load's default ",", to a CFSeparator.
    var decimalSeparator: () -> CFSeparator = {
        CFSeparator.findBy(value = AppDelegate.sharedPreferences.getString(USER_SETTINGS_DECIMAL_POINT, ",")!!)
    }

    var groupingSeparator: () -> CFSeparator = {
        CFSeparator.findBy(value = AppDelegate.sharedPreferences.getString(USER_SETTINGS_THOUSAND_POINT, ".")!!)
    }

    // The read default 2 matches what load and remove store, so an absent key and an absent
    // parameter give the same precision.
    var priceDecimalPrecision: () -> Int = {
        AppDelegate.sharedPreferences.getInt(USER_SETTINGS_DECIMAL_PRECISION, 2)
    }

    var quantityDecimalPrecision: () -> Int = {
        AppDelegate.sharedPreferences.getInt(USER_SETTINGS_QUANTITY_PRECISION, 0)
    }

    // ShouldShowStock reads the USER_SETTINGS_SHOW_STOCK key written by load (unset means shown).
    var shouldShowStock: () -> Boolean = {
        ShouldShowStock()
    }

    // Falls back to "dd/MM/yyyy" only while the key is absent. Once load or remove has run, the
    // stored value wins, and its default is "dd.MM.yyyy".
    var dateFormat: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_DATE_FORMAT, "dd/MM/yyyy")!! // mm = minutos
    }

    // Builds on whatever dateFormat returns at call time. A stored "dd.MM.yyyy" gives "dd.MM.yyyy
    // HH:mm". Replacing the dateFormat lambda changes this result too.
    var dateFormatWithTime: () -> String = {
        "${dateFormat()} HH:mm" // mm = minutos
    }

    var dateFormatWithJustTime: () -> String = {
        "HH:mm" // mm = minutos
    }

    // Reads the value load copied from the repository, or "en" when neither load nor remove has
    // written it.
    var language: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_LANGUAGE, "en")!!
    }

    var defaultCaseProject: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_DEFAULT_CASE_PROJECT, "")!!
    }

    var defaultCountry: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_DEFAULT_COUNTRY, "")!!
    }

    var defaultState: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_DEFAULT_STATE, "")!!
    }

    var defaultActivityCode: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_DEFAULT_ACTIVITY_CODE, "")!!
    }

    var defaultCategoryCode: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_DEFAULT_CATEGORY_CODE, "")!!
    }

    var defaultZone: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_DEFAULT_ZONE, "")!!
    }

    var defaultKrCost: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_DEFAULT_KRCOST, "")!!
    }

    var opportunityLikelyDefinition: () -> String = {
        AppDelegate.sharedPreferences.getString(USER_SETTINGS_OPPORTUNITY_LIKELY_DEFINITION, "")!!
    }

    // The stored Int goes through MediaLevel.getValue. When the key is absent the value is 50, the
    // same default load and remove() write.
    var documentLevel: () -> MediaLevel = {
        val value = AppDelegate.sharedPreferences.getInt(USER_SETTINGS_MEDIA_LEVEL, MediaLevel.sellerLevel.value)
        MediaLevel.getValue(value)
    }

    var integrationType: () -> IntegrationType = {
        IntegrationTypeProvider()
    }

    // Returns the raw Int rather than a Boolean, so callers do their own comparison. 0 is returned
    // when the key is absent.
    var shouldShowTaxForOrdersDocument: () -> Int = {
        AppDelegate.sharedPreferences.getInt(USER_SETTINGS_SHOW_TAX_DOC_ORDERS, 0)
    }

    var shouldShowTaxForQuotesDocument: () -> Int = {
        AppDelegate.sharedPreferences.getInt(USER_SETTINGS_SHOW_TAX_DOC_QUOTES, 0)
    }

    // Load stores 0 for a missing parameter, which matches this read default. An absent key and an
    // absent parameter therefore give the same answer.
    var shouldShowImageForOrdersDocument: () -> Int = {
        AppDelegate.sharedPreferences.getInt(USER_SETTINGS_SHOW_IMAGE_DOC_ORDERS, 0)
    }

    var shouldShowImageForQuotesDocument: () -> Int = {
        AppDelegate.sharedPreferences.getInt(USER_SETTINGS_SHOW_IMAGE_DOC_QUOTES, 0)
    }

    var showSecondStockColumn: () -> Boolean = {
        ShowSecondStockColumn()
    }

    var generateOrderFromWorkOrder: () -> Boolean = {
        UserSettingsGenerateOrderFromWorkOrder()
    }

    var workOrdersProductsActive: () -> Boolean = {
        UserSettingsWorkOrdersProductsActive()
    }

    var workOrdersDefaultProducts: () -> ArrayList<String> = {
        UserSettingsWorkOrdersDefaultProducts()
    }

    var workOrdersDefaultProduct: () -> String = {
        UserSettingsWorkOrdersDefaultProduct()
    }

    var usesMetricSystem: () -> Boolean = {
        UserSettingsUsesMetricSystem()
    }

    var isSyncAllMediaEnabled: () -> Boolean = {
        SyncAllMediaEnabledCheck()
    }

    var isBackgroundSyncEnabled: () -> Boolean = {
        BackgroundSyncEnabledCheck()
    }

    var isBackgroundSyncImagesEnabled: () -> Boolean = {
        BackgroundSyncImagesEnabledCheck()
    }

    var isBackgroundSyncCellEnabled: () -> Boolean = {
        BackgroundSyncCellEnabledCheck()
    }

    // The fully qualified name reaches the package-level property. Inside this object, the bare
    // name would resolve to this member lambda instead of the package value.
    var catalogShouldHideParentItem: () -> Boolean = {
        net.alvedor.repcamp.domain.company.catalogShouldHideParentItem
    }

    // None of these accessors touch the keys written by load.
    var shouldCloseProductDetailAfterAddToCart: () -> Boolean = {
        ShouldCloseProductDetailAfterAddToCart()
    }

    var viewToShowAfterScanner: () -> BarcodeScannerTargetVC = {
        UserSettingsViewToShowAfterScanner()
    }

    var accountVariousRedirect: () -> AccountVariousRedirection = {
        AccountVariousRedirect()
    }

    var defaultFilterWhenOpeningCatalog: () -> CategoryFilterType = {
        UserSettingsDefaultFilterWhenOpeningCatalog()
    }

    var isMultilanguageActive: () -> Boolean = {
        MultilanguageActiveCheck()
    }

    // Uses the same qualification as catalogShouldHideParentItem, because the member and the
    // package property share a name.
    var catalogMultilanguageCodes: () -> Array<String> = {
        net.alvedor.repcamp.domain.company.catalogMultilanguageCodes
    }

    var fieldsToHideOnDetail: () -> Array<String> = {
        UserSettingsFieldsToHideOnDetail()
    }

    var imageDisplayMode: () -> ImageDisplayMode = {
        UserSettingsImageDisplayMode()
    }

    var hideRelatedTasksFromOpportunity: () -> Boolean = {
        UserSettingsHideRelatedTasksFromOpportunity()
    }

    var hideRelatedTasksFromCase: () -> Boolean = {
        UserSettingsHideRelatedTasksFromCase()
    }

    var isTimeTrackingActive: () -> Boolean = {
        TimeTrackingActiveCheck()
    }

    var isTimeTrackingBillable: () -> Boolean = {
        TimeTrackingBillableCheck()
    }

    var workingHoursPerDay: () -> Int = {
        UserSettingsWorkingHoursPerDay()
    }

    var workingDaysPerWeek: () -> Int = {
        UserSettingsWorkingDaysPerWeek()
    }

    var accountDefaultUserRelations: () -> Array<String> = {
        AccountDefaultUserRelations()
    }

    var opportunityAllowUsersAsOwner: () -> Boolean = {
        UserSettingsOpportunityAllowUsersAsOwner()
    }

    var useOriginalDashboard: () -> Boolean = {
        UserSettingsUseOriginalDashboard()
    }

    var predominatesTradeName: () -> Boolean = {
        UserSettingsPredominatesTradeName()
    }

    // The contact label accessors use qualified package properties because of the same name clash.
    // The customer label accessors below call differently named readers and need no qualification.
    var contactPhoneMainLabelName: () -> String = {
        net.alvedor.repcamp.domain.company.contactPhoneMainLabelName
    }

    var contactPhone2LabelName: () -> String = {
        net.alvedor.repcamp.domain.company.contactPhone2LabelName
    }

    var contactPhone3LabelName: () -> String = {
        net.alvedor.repcamp.domain.company.contactPhone3LabelName
    }

    var contactEmailMainLabelName: () -> String = {
        net.alvedor.repcamp.domain.company.contactEmailMainLabelName
    }

    var contactEmail2LabelName: () -> String = {
        net.alvedor.repcamp.domain.company.contactEmail2LabelName
    }

    var contactEmail3LabelName: () -> String = {
        net.alvedor.repcamp.domain.company.contactEmail3LabelName
    }

    var customerPhoneMainLabelName: () -> String = {
        UserSettingsCustomerPhoneMainLabelName()
    }

    var customerPhone2LabelName: () -> String = {
        UserSettingsCustomerPhone2LabelName()
    }

    var customerPhone3LabelName: () -> String = {
        UserSettingsCustomerPhone3LabelName()
    }

    var customerEmailMainLabelName: () -> String = {
        UserSettingsCustomerEmailMainLabelName()
    }

    var customerEmail2LabelName: () -> String = {
        UserSettingsCustomerEmail2LabelName()
    }

    var customerEmail3LabelName: () -> String = {
        UserSettingsCustomerEmail3LabelName()
    }

    var showAccountsNotesAtDetail: () -> Boolean = {
        ShowAccountsNotesAtDetail()
    }

    var showAccountStatisticsTendency: () -> Boolean = {
        ShowAccountStatisticsTendency()
    }

    var showFullAddressAtAccountList: () -> Boolean = {
        ShowFullAddressAtAccountList()
    }

    var barcodeScanner: () -> Boolean = {
        BarcodeScanner()
    }

    // The scanner type comes from BarcodeScannerTypeSetting, independently of the Boolean that
    // barcodeScanner above returns.
    var barcodeScannerType: () -> BarcodeScannerType = {
        BarcodeScannerTypeSetting()
    }

    var showGroupPhoto: () -> Boolean = {
        ShowGroupPhoto()
    }

    var isTimeTrackingCommutingActive: () -> Boolean = {
        TimeTrackingCommutingActiveCheck()
    }

    var showNoSalable: () -> Boolean = {
        ShowNoSalable()
    }

    var opportunityAddress: () -> Boolean = {
        UserSettingsOpportunityAddress()
    }

    var shouldApplyPriceListWithPrice0: () -> Boolean = {
        ShouldApplyPriceListWithPrice0()
    }

    // Qualified because the package property has the same name as this member.
    var contactAddress: () -> Boolean = {
        net.alvedor.repcamp.domain.company.contactAddress
    }

    var caseAddress: () -> Boolean = {
        CaseAddress()
    }

    var gdpr: () -> Boolean = {
        UserSettingsGdpr()
    }

    var productStockLocation: () -> ShowStockMethod = {
        UserSettingsProductStockLocation()
    }

    var linesOfInterest: () -> LinesOfInterestType = {
        UserSettingsLinesOfInterest()
    }

    var linesOfInterestQuantity: () -> Boolean = {
        UserSettingsLinesOfInterestQuantity()
    }

    var opportunityLinesOfInterestMandatory: () -> LineOfInterestMandatory = {
        UserSettingsOpportunityLinesOfInterestMandatory()
    }

    var leadLinesOfInterestMandatory: () -> LineOfInterestMandatory = {
        LeadLinesOfInterestMandatoryProvider()
    }

    var opportunityValidation: () -> Boolean = {
        UserSettingsOpportunityValidation()
    }

    var sendMarketingDefaultLead: () -> Int = {
        SendMarketingDefaultLead()
    }

    var sendMarketingDefaultCustomer: () -> Int = {
        SendMarketingDefaultCustomer()
    }

    var sendMarketingDefaultProspect: () -> Int = {
        SendMarketingDefaultProspect()
    }

    var sendMarketingDefaultContact: () -> Int = {
        SendMarketingDefaultContact()
    }

    var sendMarketingDefaultCampaign: () -> Int = {
        SendMarketingDefaultCampaign()
    }

    // Qualified for the same name clash. clienteCatalogo below is handled the same way.
    var commercialCombo: () -> String = {
        net.alvedor.repcamp.domain.company.commercialCombo
    }

    var priceQuantityCombo: () -> String = {
        UserSettingsPriceQuantityCombo()
    }

    var clienteCatalogo: () -> String = {
        net.alvedor.repcamp.domain.company.clienteCatalogo
    }

    // The email-list accessors return the ArrayList from their reader directly, and this object
    // keeps no reference to it.
    var rapportEmails: () -> ArrayList<String> = {
        RapportEmails()
    }

    var workOrderEmails: () -> ArrayList<String> = {
        UserSettingsWorkOrderEmails()
    }

    var orderEmails: () -> ArrayList<String> = {
        UserSettingsOrderEmails()
    }

    var quoteEmails: () -> ArrayList<String> = {
        QuoteEmails()
    }

    var brandsAllowed: () -> List<String> = {
        BrandsAllowed()
    }

    var catalogExcludedFamilies: () -> List<String> = {
        CatalogExcludedFamilies()
    }

    var salesDocumentsExcludedFamilies: () -> List<String> = {
        SalesDocumentsExcludedFamilies()
    }

    var useAlternativeBulletinHourForm: () -> Boolean = {
        UserSettingsUseAlternativeBulletinHourForm()
    }

    var showOrderLinesDeliveryDate: () -> Boolean = {
        ShowOrderLinesDeliveryDate()
    }

    var showQuoteLinesAuxiliary3: () -> Boolean = {
        ShowQuoteLinesAuxiliary3()
    }

    // Returns the Map<String, String> exactly as QuoteLinesAuxiliary3ColumnLabel gives it. No
    // lookup or default is applied here.
    var quoteLinesAuxiliary3ColumnLabel: () -> Map<String, String> = {
        QuoteLinesAuxiliary3ColumnLabel()
    }

    // The Residus1 and Residus2 groups mirror each other. Each group has one reader per Boolean
    // flag and a separate Int accessor for rounding decimals.
    var aplicarResidus1: () -> Boolean = {
        AplicarResidus1()
    }

    var sumarABaseResidus1: () -> Boolean = {
        SumarABaseResidus1()
    }

    var sotmesIvaResidus1: () -> Boolean = {
        SotmesIvaResidus1()
    }

    var noAplicarAVentasExtranjerasResidus1: () -> Boolean = {
        UserSettingsNoAplicarAVentasExtranjerasResidus1()
    }

    // Backed by ActTasa1ClidocFlag, while its Residus2 counterpart uses ActTasa2ClidocFlag. A
    // change to one group's reader has a matching place in the other group.
    var controlAplicacióClientResidus1: () -> Boolean = {
        ActTasa1ClidocFlag()
    }

    var decimalsRoundResidus1: () -> Int = {
        UserSettingsDecimalsRoundResidus1()
    }

    var aplicarResidus2: () -> Boolean = {
        AplicarResidus2()
    }

    var sumarBaseResidus2: () -> Boolean = {
        SumarBaseResidus2()
    }

    var sotmesIvaResidus2: () -> Boolean = {
        SotmesIvaResidus2()
    }

    var noAplicarAVentasExtranjerasResidus2: () -> Boolean = {
        UserSettingsNoAplicarAVentasExtranjerasResidus2()
    }

    var controlAplicacióClientResidus2: () -> Boolean = {
        ActTasa2ClidocFlag()
    }

    var decimalsRoundResidus2: () -> Int = {
        UserSettingsDecimalsRoundResidus2()
    }

    var enableMaterialDeposito: () -> Boolean = {
        UserSettingsEnableMaterialDeposito()
    }

    var enableMaterialPendienteEntrega: () -> Boolean = {
        UserSettingsEnableMaterialPendienteEntrega()
    }

    var enablePaymentsCollection: () -> Boolean = {
        UserSettingsEnablePaymentsCollection()
    }

    var enableUnidadPaquete: () -> Boolean = {
        UserSettingsEnableUnidadPaquete()
    }

    var tarifaActiva: () -> Boolean = {
        UserSettingsTarifaActiva()
    }

    var syncContracts: () -> Boolean = {
        SyncContracts()
    }

    // Qualified because the package property has the same name as this member.
    var contractAgroup: () -> Boolean = {
        net.alvedor.repcamp.domain.company.contractAgroup
    }

    var americanAddressFormat: () -> Boolean = {
        AmericanAddressFormat()
    }

    var doNotDragRankPricesIfCommercialCardFound: () -> Boolean = {
        UserSettingsDoNotDragRankPricesIfCommercialCardFound()
    }

    var shouldSelectFirstPresentation: () -> Boolean = {
        ShouldSelectFirstPresentation()
    }

    var allowVatexAndRqOnExistingCustomers: () -> Boolean = {
        AllowVatexAndRqOnExistingCustomers()
    }

    // The result is nullable, and this accessor passes a null from the reader straight through to
    // callers.
    var urlPrek: () -> String? = {
        UserSettingsUrlPrek()
    }

    var fastCheckOut: () -> Boolean = {
        UserSettingsFastCheckOut()
    }

    // Both default-status accessors may return null, passed through unchanged, so callers must
    // handle a missing key.
    var orderDefaultStatusKeyForNewCustomer: () -> String? = {
        UserSettingsOrderDefaultStatusKeyForNewCustomer()
    }

    var quoteDefaultStatusKeyForNewCustomer: () -> String? = {
        QuoteDefaultStatusKeyForNewCustomer()
    }

    var isAccountRelationsCircuitEnabled: () -> Boolean = {
        AccountRelationsCircuitEnabledCheck()
    }

    var isAccountManagementEnabled: () -> Boolean = {
        AccountManagementEnabledCheck()
    }

    var isAccountBillingEnabled: () -> Boolean = {
        AccountBillingEnabledCheck()
    }

    // The price and conditions accessors call separate readers, so each can return a different
    // AccountMasterType.
    var accountRelationsCircuitGetPriceFrom: () -> AccountMasterType = {
        AccountRelationsCircuitPriceFrom()
    }

    var accountRelationsCircuitGetConditionsFrom: () -> AccountMasterType = {
        AccountRelationsCircuitConditionsFrom()
    }

    var hideRecentSalesPriceFromCatalog: () -> Boolean = {
        UserSettingsHideRecentSalesPriceFromCatalog()
    }

    // Qualified for the same name clash as the other accessors that read package-level properties.
    var costCenterIsEnabled: () -> Boolean = {
        net.alvedor.repcamp.domain.company.costCenterIsEnabled
    }
}
