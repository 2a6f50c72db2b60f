/*
 * Edits an AccountSearchClause in place through a dialog form of advanced account filters.
 * setupForm fills each row from the clause's current fields, and onValueChange writes each user
 * change straight back into the same clause. The toolbar save item and the clear-filters button
 * both hand the clause to the listener and close the dialog. The rep list used by the rep picker
 * is loaded in onAttach, so it must be ready before the rep row is tapped. The distributor, region
 * and "has no ... since" date rows are kept in fields so later changes can refresh, show or hide
 * them.
 */
package net.alvedor.repcamp.ui.accounts.advFilter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.AccountSearchClause
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * Takes the clause to edit and an optional listener; with a null listener the edits still land in
 * the clause, but nobody is told on save or clear.
 */
class AccountAdvFilterForm(var accountSearchClause: AccountSearchClause,
                                val listener: AccountAdvFilterFormInterface?): FormBuilder(addToolbar = true) {

    /**
     * Row tags that setupForm assigns and that onClickListener and onValueChange match on, so each
     * value must stay unique across the form.
     */
    private enum class Tags(val value: String) {
        CODE("code"), FISCAL_NAME("fiscalName"), COMMERCIAL_NAME("commercialName"), VAT("vat"), CITY("city"), ZIP("zip"), COUNTRY("country"), REGION("region"), PRICELIST_CODE("pricelistCode"), ACTIVITY_CODE("activityCode"), CATEGORY_CODE("categoryCode"), ZONE_CODE("zoneCode"), LOCAL_FLAG("localFlag"), VARIOUS("various"), STATUS("status"), REPS("reps"), ISDISTRIBUTOR("isDistributor"), DISTRIBUTORS("distributors"), NO_SINCE_TYPE("no_since_type"), NO_SINCE_VALUE("no_since_value");
    }

    /**
     * Receives the edited clause when the user saves or clears the filters.
     */
    interface AccountAdvFilterFormInterface {
        fun loadAdvancedFilter(filter: AccountSearchClause)
    }

    /**
     * Kept so the "is distributor" choice can remove this row and insert it again below its own
     * row.
     */
    private var distributorsRow: FormRow? = null

    /**
     * Customer reps merged with prospect reps in onAttach, then passed to FormUserHelper when the
     * rep row is tapped.
     */
    private lateinit var reps: ArrayList<Rep>

    /**
     * Kept so its footer text can be swapped and the section reloaded when the "has no ... since"
     * type changes.
     */
    private var hasNoSinceSection: FormSection? = null
    private var noSinceTypeRow: FormRow? = null
    private var noSinceValueRow: FormRow? = null

    /**
     * Kept so choosing a country can reset this row's value and replace its option list with that
     * country's regions.
     */
    private var regionRow: FormRow? = null

    companion object {
        val TAG = "AccountAdvFilterForm"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press closes the dialog without calling the listener, although values already
        // changed in onValueChange stay written into accountSearchClause.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The loading dialog stays up while the rep lists are fetched and merged, and is dismissed
        // once reps is filled.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        MainScope().launch {
            // The customer reps become the base list; prospect reps are appended below only when
            // their GUID is not already present, so a rep in both lists appears once.
            reps = RepController.getRepsToAssignTo(Entity.customer)
            // Add the prospect reps that are not already in the customer list
            RepController.getRepsToAssignTo(Entity.prospect).onEach { rep ->
                if (reps.none { it.GUID == rep.GUID }) {
                    reps.add(rep)
                }
            }
            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar()
        // The clear button only shows when the clause already carries some advanced filter.
        binding.clearFilters.visibility = if (accountSearchClause.isAdvFilterEmpty()) View.GONE else View.VISIBLE
        binding.clearFilters.setOnClickListenerWithDebounce {
            // Clearing wipes the advanced fields on the clause, notifies the listener, and closes
            // the dialog in that order, so the listener sees the emptied clause.
            accountSearchClause.deleteAdvancedFilter()
            listener?.loadAdvancedFilter(accountSearchClause)
            dialog?.dismiss()
        }
    }

    private fun setToolbar() {
        binding.toolbar.title = getString(R.string.Advanced_filter)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.setOnMenuItemClickListener { item ->
            if (item?.itemId == R.id.save_btt) {
                // The advanced-query flag is true only when at least one advanced field is set;
                // for example, saving with every field blank sends the clause with the flag false.
                accountSearchClause.advancedFilterQuery = !accountSearchClause.isAdvFilterEmpty()
                listener?.loadAdvancedFilter(accountSearchClause)
                dialog?.dismiss()
            }
            // Returns true for every menu item, so each click counts as handled, even when it is
            // not the save item.
            true
        }
    }

    override fun setupForm() {
        super.setupForm()

        // A new FormManager is built on each setup, so rows always reflect the clause's current
        // values rather than earlier form state.
        form = FormManager()

        val section = form.formSection(getString(R.string.Main_information).uppercase())
        section.addRow(FormRow(Tags.CODE.value, FormRowTypes.plainText, getString(R.string.Code), FormRowValueObject(null, accountSearchClause.advCode)))
        section.addRow(FormRow(Tags.FISCAL_NAME.value, FormRowTypes.plainText, getString(R.string.Fiscal_Name), FormRowValueObject(null, accountSearchClause.advFiscalName)))
        section.addRow(FormRow(Tags.COMMERCIAL_NAME.value, FormRowTypes.plainText, getString(R.string.Trade_Name), FormRowValueObject(null, accountSearchClause.advCommercialName)))
        section.addRow(FormRow(Tags.VAT.value, FormRowTypes.plainText, getString(R.string.VAT), FormRowValueObject(null, accountSearchClause.advVat)))
        form.addFormSection(section)

        val repsSection = form.formSection(getString(R.string.Assigned_sales_reps))
        val repRow = FormRow(Tags.REPS.value, FormRowTypes.customSelector, getString(R.string.Rep))
        // The rep row stays empty unless the stored rep GUID resolves to a rep; when it does, its
        // value is the GUID and its label the rep's name.
        RepController.find(accountSearchClause.rep)?.let { rep -> repRow.rowValue = FormRowValueObject(rep.GUID, rep.getName()) }
        repsSection.addRow(repRow)
        form.addFormSection(repsSection)

        hasNoSinceSection = form.formSection(getString(R.string.Has_no_xxxx_since))
        // noSinceType codes are 0 tasks, 1 orders, 2 quotes and 3 no filter; with 3 the row title
        // is blank, otherwise it reads "Has no".
        val noSinceTypeRowTitle = if (accountSearchClause.noSinceType == 3) "" else getString(R.string.Has_no)
        noSinceTypeRow = FormRow(Tags.NO_SINCE_TYPE.value, FormRowTypes.spinner, noSinceTypeRowTitle)
        val noxxxSinceTypeOptions = arrayListOf(
            FormRowValueObject(0, getString(R.string.Tasks)),
            FormRowValueObject(1, getString(R.string.Orders)),
            FormRowValueObject(2, getString(R.string.Quotes)),
            FormRowValueObject(3, getString(R.string.No_filter_selected))
        )
        noSinceTypeRow?.spinnerArray = noxxxSinceTypeOptions
        // Maps the stored type code to its option; a code outside 0 to 3 leaves the spinner with
        // no selected value.
        when (accountSearchClause.noSinceType) {
            0 -> noSinceTypeRow?.rowValue = noxxxSinceTypeOptions[0]
            1 -> noSinceTypeRow?.rowValue = noxxxSinceTypeOptions[1]
            2 -> noSinceTypeRow?.rowValue = noxxxSinceTypeOptions[2]
            3 -> noSinceTypeRow?.rowValue = noxxxSinceTypeOptions[3]
        }
        hasNoSinceSection?.addRow(noSinceTypeRow)
        noSinceValueRow = FormRow(Tags.NO_SINCE_VALUE.value, FormRowTypes.datePicker, getString(R.string.Since))
        // A stored date prefills the picker, but the picker is hidden while the type is 3, even if
        // a date is present.
        if (accountSearchClause.noSinceDate != null) noSinceValueRow?.rowValue = FormRowValueObject(accountSearchClause.noSinceDate)
        noSinceValueRow?.isHidden = (accountSearchClause.noSinceType == 3)
        // The reminder footer only applies to orders (1) and quotes (2), matching the footer logic
        // in onValueChange.
        if (accountSearchClause.noSinceType == 1 || accountSearchClause.noSinceType == 2) {
            hasNoSinceSection?.footerInfo = getString(R.string.Remember_to_have_up_do_date_the_customers_data)
        }
        hasNoSinceSection?.addRow(noSinceValueRow)
        form.addFormSection(hasNoSinceSection)

        val addressSection = form.formSection(getString(R.string.Address))
        addressSection.addRow(FormRow(Tags.CITY.value, FormRowTypes.plainText, getString(R.string.City), FormRowValueObject(null, accountSearchClause.advCity)))
        addressSection.addRow(FormRow(Tags.ZIP.value, FormRowTypes.plainText, getString(R.string.Zip_Code), FormRowValueObject(null, accountSearchClause.advZip)))
        // Country options carry the Country object as value, labelled code and name joined by " |
        // ".
        val countries = ArrayList(MasterController.getCountries().map { FormRowValueObject(it, it.code.separateTextBy(it.name, " | ")) })
        // The saved country is shown from the stored code and the stored display name, not looked
        // up again in the country list.
        addressSection.addRow(FormRow(Tags.COUNTRY.value, FormRowTypes.customSelector, getString(R.string.Country), FormRowValueObject(accountSearchClause.advCountry, accountSearchClause.advCountryFormString), spinnerArray = countries))
        regionRow = FormRow(Tags.REGION.value, FormRowTypes.customSelector, getString(R.string.Region))
        // Region options are only loaded when a country code is stored; otherwise this row gets no
        // region list until a country is picked in onValueChange.
        if (accountSearchClause.advCountry.isNotEmpty() == true) {
            regionRow?.spinnerArray = ArrayList(MasterController.getRegions(accountSearchClause.advCountry).map { FormRowValueObject(it, it.code.separateTextBy(it.name, " | ")) })
        }
        if (accountSearchClause.advRegion.isNotEmpty() == true) {
            regionRow?.rowValue = FormRowValueObject(accountSearchClause.advRegion, accountSearchClause.advRegionFormString)
        }
        addressSection.addRow(regionRow)
        form.addFormSection(addressSection)

        val advSection3 = form.formSection("", true)
        val elegiblePriceLists = AccountController.getElegiblePriceLists()
        val priceLists = ArrayList(elegiblePriceLists.map { FormRowValueObject(it.code, it.code.separateTextBy(it.description, " | ")) })
        // A leading "No price list" option has a null value, which onValueChange turns into an
        // empty price list code.
        priceLists.add(0, FormRowValueObject(null, getString(R.string.No_price_list)))
        val priceListsRow = FormRow(Tags.PRICELIST_CODE.value, FormRowTypes.customSelector, getString(R.string.Price_list), spinnerArray = priceLists)
        if (accountSearchClause.advPriceList.isNotEmpty()) {
            // The preset value wraps the matching price list object with a " - " separator, while
            // picked options carry the bare code; an unknown stored code leaves the row empty.
            elegiblePriceLists.firstOrNull { pl -> pl.code == accountSearchClause.advPriceList }?.let { priceList -> priceListsRow.rowValue = FormRowValueObject(priceList, priceList.code.separateTextBy(priceList.description, " - ")) }
        }
        advSection3.addRow(priceListsRow)
        val activityList = AccountController.getActivities()
        val activities = ArrayList(activityList.map { FormRowValueObject(it.code, it.code.separateTextBy(it.description, " | ")) })
        val activitiesRow = FormRow(Tags.ACTIVITY_CODE.value, FormRowTypes.customSelector, getString(R.string.Activity), spinnerArray = activities)
        if (accountSearchClause.advActivityCode.isNotEmpty()) {
            // Same lookup as for price lists: only a stored code found in the activity list
            // preselects a row value.
            activityList.firstOrNull { a -> a.code == accountSearchClause.advActivityCode }?.let { activity -> activitiesRow.rowValue = FormRowValueObject(activity, activity.code.separateTextBy(activity.description, " | ")) }
        }
        advSection3.addRow(activitiesRow)
        val categoryList = AccountController.getCategories()
        val categories = ArrayList(categoryList.map { FormRowValueObject(it.code, it.code.separateTextBy(it.description, " | ")) })
        val categoriesRow = FormRow(Tags.CATEGORY_CODE.value, FormRowTypes.customSelector, getString(R.string.Category), spinnerArray = categories)
         if (accountSearchClause.advCategoryCode.isNotEmpty()) {
            // Category preselection works the same way, by matching the stored code against the
            // category list.
            categoryList.firstOrNull { c -> c.code == accountSearchClause.advCategoryCode }?.let { category -> categoriesRow.rowValue = FormRowValueObject(category, category.code.separateTextBy(category.description, " | ")) }
        }
        advSection3.addRow(categoriesRow)
        val zoneList = AccountController.getZones()
        val zones = ArrayList(zoneList.map { FormRowValueObject(it.code, it.code.separateTextBy(it.description, " | ")) })
        val zonesRow = FormRow(Tags.ZONE_CODE.value, FormRowTypes.customSelector, getString(R.string.Zone), spinnerArray = zones)
        if (accountSearchClause.advZoneCode.isNotEmpty()) {
            // Zone preselection works the same way; a stored zone code missing from the list
            // leaves the row blank.
            zoneList.firstOrNull { z -> z.code == accountSearchClause.advZoneCode }?.let { zone -> zonesRow.rowValue = FormRowValueObject(zone, zone.code.separateTextBy(zone.description, " | ")) }
        }
        advSection3.addRow(zonesRow)
        form.addFormSection(advSection3)

        // The whole distributor section is only built with the distributors permission, so without
        // it distributorsRow stays null.
        if (LoginController.sharedInstance().hasPermissions(Permission.M_Customer_Distributors)) {
            val distravSection1 = form.formSection(getString(R.string.Distributor_info))
            val isDistributorOptions = arrayListOf(
                FormRowValueObject(null, getString(R.string.I_dont_know)),
                FormRowValueObject(0, getString(R.string.No)),
                FormRowValueObject(1, getString(R.string.Yes))
            )
            val isDistributorRow = FormRow(Tags.ISDISTRIBUTOR.value,
                FormRowTypes.spinner,
                getString(R.string.Is_distributor),
                spinnerArray = isDistributorOptions
            )
            when (accountSearchClause.advIsDistributor) {
                null -> isDistributorRow.rowValue = isDistributorOptions[0]
                0 -> isDistributorRow.rowValue = isDistributorOptions[1]
                1 -> isDistributorRow.rowValue = isDistributorOptions[2]
            }
            distravSection1.addRow(isDistributorRow)
            // The distributor picker starts hidden when "Yes" is selected, matching onValueChange,
            // which removes the row for value 1.
            val hideDistributors = (isDistributorRow.rowValue?.value as? Int) == 1
            distributorsRow = FormRow(Tags.DISTRIBUTORS.value, FormRowTypes.customSelector, getString(R.string.Distributor), isHidden = hideDistributors)
            // A stored distributor code is shown only if it resolves to an item, using its code as
            // value and its title as label.
            AccountController.findItemByCode(accountSearchClause.advDistributorCode)?.let {
                distributorsRow?.rowValue = FormRowValueObject(it.code, it.title)
            }
            distravSection1.addRow(distributorsRow)
            form.addFormSection(distravSection1)
        }


        val variousSection = form.formSection("", true)
        // Options are listed as all (2), all except various (0), only various (1), so the when
        // below maps stored codes to positions; for example, various = 0 selects options[1].
        val variousOptions = arrayListOf(
            FormRowValueObject(2, getString(R.string.All_accounts)),
            FormRowValueObject(0, getString(R.string.All_accounts_except_various)),
            FormRowValueObject(1, getString(R.string.Only_various))
        )
        val variousRow = FormRow(Tags.VARIOUS.value, FormRowTypes.spinner, getString(R.string.Various), spinnerArray = variousOptions)
        when (accountSearchClause.various) {
            0 -> variousRow.rowValue = variousOptions[1]
            1 -> variousRow.rowValue = variousOptions[2]
            2 -> variousRow.rowValue = variousOptions[0]
        }
        variousSection.addRow(variousRow)
        form.addFormSection(variousSection)

        val statusSection = form.formSection("", true)
        // Same layout as the various row: both (2), locked (0), enabled (1); status = 1 selects
        // statusOptions[2].
        val statusOptions = arrayListOf(
            FormRowValueObject(2, getString(R.string.Enabled_and_locked_accounts)),
            FormRowValueObject(0, getString(R.string.Locked_accounts)),
            FormRowValueObject(1, getString(R.string.Enabled_accounts))
        )
        val statusRow = FormRow(Tags.STATUS.value, FormRowTypes.spinner, getString(R.string.Status), spinnerArray = statusOptions)
        when (accountSearchClause.status) {
            0 -> statusRow.rowValue = statusOptions[1]
            1 -> statusRow.rowValue = statusOptions[2]
            2 -> statusRow.rowValue = statusOptions[0]
        }
        statusSection.addRow(statusRow)
        form.addFormSection(statusSection)

        // Runs after every section is added, so all rows built above are in place when the form is
        // created.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()

        when {
            // All these rows use the generic selector dialog, which works from the row and its
            // option list set in setupForm or reloaded later.
            row.tag == Tags.ACTIVITY_CODE.value ||
            row.tag == Tags.CATEGORY_CODE.value ||
            row.tag == Tags.PRICELIST_CODE.value ||
            row.tag == Tags.ZONE_CODE.value ||
            row.tag == Tags.COUNTRY.value ||
            row.tag == Tags.REGION.value
            -> {
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            row.tag == Tags.DISTRIBUTORS.value -> {
                // External distributors are offered only when the integration type is not
                // IntegrationType.alvedor.
                val selectExternalDistributor = UserSettings.integrationType() != IntegrationType.alvedor
                // The account picker is limited to distributors; whether customers are offered
                // depends on the integration type check above.
                FormAccountHelper(shouldShowCustomers = selectExternalDistributor, searchJustDistributors = true, title = row.title, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this).show(parentFragmentManager.beginTransaction(), "FormAccountHelper")
            }
            row.tag == Tags.REPS.value -> {
                // Passes the reps merged in onAttach, so the reps field must already be set when
                // this row is tapped.
                FormUserHelper(row.title, row = row, reps = reps, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        // A null new value changes nothing in the clause; every branch below only runs for
        // non-null values.
        newValue?.let { value ->

            when (row.tag) {
                // Text rows store the text; a non-text value becomes an empty string, which clears
                // that field.
                Tags.CODE.value -> accountSearchClause.advCode = value as? String ?: ""
                Tags.FISCAL_NAME.value -> accountSearchClause.advFiscalName = value as? String ?: ""
                Tags.COMMERCIAL_NAME.value -> accountSearchClause.advCommercialName = value as? String ?: ""
                Tags.VAT.value -> accountSearchClause.advVat = value as? String ?: ""
                Tags.REPS.value -> {
                    val obj = (value as? FormRowValueObject)?.value
                    // Any value that is not a Rep clears the rep GUID; only a real Rep also
                    // refreshes the row's display.
                    if (obj != null && obj is Rep) {
                        accountSearchClause.rep = obj.GUID
                        reloadRow(row, value as? FormRowValueObject)
                    } else {
                        accountSearchClause.rep = ""
                    }
                }
                Tags.CITY.value -> accountSearchClause.advCity = value as? String ?: ""
                Tags.ZIP.value -> accountSearchClause.advZip = value as? String ?: ""
                Tags.COUNTRY.value -> {
                    val obj = (value as? FormRowValueObject)?.value
                    // Picking a country also resets the stored region and replaces the region
                    // row's options with that country's regions, leaving no region selected; a
                    // value that is not a Country is ignored.
                    if (obj != null && obj is Country) {
                        accountSearchClause.advCountry = obj.code
                        accountSearchClause.advCountryFormString = obj.name
                        reloadRow(row, value as? FormRowValueObject)
                        accountSearchClause.advRegion = ""
                        accountSearchClause.advRegionFormString = ""
                        val newRegions = ArrayList(MasterController.getRegions(obj.code).map { FormRowValueObject(it, it.code.separateTextBy(it.name, " | ")) })
                        reloadRow(row = regionRow, value = null, spinnerArray = newRegions)
                    }
                }
                Tags.REGION.value -> {
                    val obj = (value as? FormRowValueObject)?.value
                    // Region code and display name are stored together, so setupForm can show the
                    // region later without looking it up again.
                    if (obj != null && obj is Region) {
                        accountSearchClause.advRegionFormString = obj.name
                        accountSearchClause.advRegion = obj.code
                        reloadRow(regionRow, value as? FormRowValueObject)
                    }
                }
                Tags.PRICELIST_CODE.value -> {
                    // Picked options carry a code string; the "No price list" option, with its
                    // null value, stores an empty code.
                    accountSearchClause.advPriceList = (value as? FormRowValueObject)?.value as? String ?: ""
                    reloadRow(row, value as? FormRowValueObject)
                }
                Tags.ACTIVITY_CODE.value -> {
                    accountSearchClause.advActivityCode = (value as? FormRowValueObject)?.value as? String ?: ""
                    reloadRow(row, value as? FormRowValueObject)
                }
                Tags.CATEGORY_CODE.value -> {
                    accountSearchClause.advCategoryCode = (value as? FormRowValueObject)?.value as? String ?: ""
                    reloadRow(row, value as? FormRowValueObject)
                }
                Tags.ZONE_CODE.value -> {
                    accountSearchClause.advZoneCode = (value as? FormRowValueObject)?.value as? String ?: ""
                    reloadRow(row, value as? FormRowValueObject)
                }
                Tags.ISDISTRIBUTOR.value -> {
                    clearFocus()
                    val obj = (value as? FormRowValueObject)?.value as? Int
                    if (obj != null) {
                        accountSearchClause.advIsDistributor = obj
                        if (accountSearchClause.advIsDistributor == 1) {
                            removeRow(distributorsRow)
                        } else {
                            addRow(row = distributorsRow, sectionPosition, rowPosition+1)
                        }
                    } else {
                        accountSearchClause.advIsDistributor = null
                        addRow(row = distributorsRow, sectionPosition, rowPosition+1)
                    }
                }
                Tags.DISTRIBUTORS.value -> {
                    val obj = (value as? FormRowValueObject)?.value
                    if (obj != null && obj is Account) {
                        accountSearchClause.advDistributorCode = obj.code
                        reloadRow(distributorsRow, value as? FormRowValueObject)
                    } else {
                        accountSearchClause.advDistributorCode = ""
                    }
                }
                Tags.NO_SINCE_TYPE.value -> {
                    val obj = (value as? FormRowValueObject)?.value as? Int
                    // A non-Int value falls back to 3, the "no filter" type.
                    if (obj != null) {
                        accountSearchClause.noSinceType = obj
                    } else {
                        accountSearchClause.noSinceType = 3
                    }
                    // A date picked earlier moves into the field that matches the new type; for
                    // example, with type 1 the date goes to advNoOrdersSince and the task and
                    // quote dates become null.
                    if (accountSearchClause.noSinceDate != null) reloadDate(accountSearchClause.noSinceDate!!)
                    // Footer, title and spinner row are refreshed after the type is stored, so
                    // they all read the new type.
                    hasNoSinceSection?.footerInfo = when(accountSearchClause.noSinceType) {
                        1, 2 -> getString(R.string.Remember_to_have_up_do_date_the_customers_data)
                        else -> ""
                    }
                    reloadSection(hasNoSinceSection)
                    noSinceTypeRow?.title = if (accountSearchClause.noSinceType == 3) "" else getString(R.string.Has_no)
                    reloadRow(noSinceTypeRow, value as? FormRowValueObject)
                    ((value as? FormRowValueObject)?.value as? Int)?.let { type ->
                        if (type != 3) {
                            // Types 0 to 2 show the date picker below the type row, and type 3
                            // removes it; a value that is not an Int skips this step.
                            addRow(noSinceValueRow, sectionPosition, rowPosition+1)
                        } else {
                            removeRow(noSinceValueRow)
                        }
                    }
                }
                Tags.NO_SINCE_VALUE.value -> {
                    // The date row is expected to deliver a Date, which reloadDate copies into the
                    // field for the current type.
                    accountSearchClause.noSinceDate = value as? Date
                    reloadDate(accountSearchClause.noSinceDate!!)
                }
                Tags.VARIOUS.value -> {
                    val obj = (value as? FormRowValueObject)?.value as? Int
                    if (obj != null) {
                        // A non-Int value falls back to 2, the "all accounts" code.
                        accountSearchClause.various = obj
                    } else {
                        accountSearchClause.various = 2
                    }
                }
                Tags.STATUS.value -> {
                    val obj = (value as? FormRowValueObject)?.value as? Int
                    if (obj != null) {
                        // A non-Int value falls back to 2, both enabled and locked accounts.
                        accountSearchClause.status = obj
                    } else {
                        accountSearchClause.status = 2
                    }
                }
            }
        }
    }

    // Keeps the date only in the field that matches the selected "has no ... since" type
    fun reloadDate(date: Date) {
        // Type 3 also clears noSinceDate, so switching back to tasks, orders or quotes afterwards
        // needs a new date to be picked; a type outside 0 to 3 changes nothing.
        when (accountSearchClause.noSinceType) {
            0 -> {
                accountSearchClause.advNoTasksSince = date
                accountSearchClause.advNoQuotesSince = null
                accountSearchClause.advNoOrdersSince = null
            }
            1 -> {
                accountSearchClause.advNoOrdersSince = date
                accountSearchClause.advNoTasksSince = null
                accountSearchClause.advNoQuotesSince = null
            }
            2 -> {
                accountSearchClause.advNoQuotesSince = date
                accountSearchClause.advNoTasksSince = null
                accountSearchClause.advNoOrdersSince = null
            }
            3 -> {
                accountSearchClause.advNoTasksSince = null
                accountSearchClause.advNoQuotesSince = null
                accountSearchClause.advNoOrdersSince = null
                accountSearchClause.noSinceDate = null
            }
        }
    }

    /**
     * Closes the dialog without notifying the listener; edits already made to accountSearchClause
     * are not rolled back.
     */
    private fun shouldDismiss() {
        dialog?.dismiss()
    }
}
