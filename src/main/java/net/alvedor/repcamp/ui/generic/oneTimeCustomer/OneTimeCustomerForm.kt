/*
 * Builds a dialog form for editing a one-time customer's fiscal, contact, trade and bank details,
 * along with a billing address and an optional second address, for either the current cart order
 * or the current work order bulletin, depending on isOrder. onAttach builds the working account
 * from myCustomer and loads both addresses and the different-address flag from the matching
 * controller. setupForm then turns these values into form rows keyed by Tags. onValueChange and
 * updateLatLon write each edit back into the working account and the two Address objects and mark
 * the form as changed. saveCustomer validates the data, writes it through CartController or
 * WorkOrderController and tells the listener to reload, while shouldDismiss asks before edits are
 * thrown away on back press.
 */
package net.alvedor.repcamp.ui.generic.oneTimeCustomer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.FormRowLengthCheck
import net.alvedor.repcamp.utils.FormRowsLength
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * Takes the account to show, whether the target is an order (true) or a work order bulletin
 * (false), and an optional listener that is told to reload after a save that changed something.
 * Edits are made on the customer field built from myCustomer in onAttach, not on myCustomer
 * directly.
 */
class OneTimeCustomerForm(
    var myCustomer: Account,
    val isOrder: Boolean,
    val listener: ShouldReload?
) :
    FormBuilder() {
    /**
     * Callback for the caller; the form invokes shouldReload only from saveCustomer, right after
     * the customer and addresses have been written to the order or bulletin.
     */
    interface ShouldReload {
        fun shouldReload()
    }

    /**
     * Working account that every customer row reads and writes; it is assigned inside onAttach's
     * coroutine, and as a lateinit property it must be set before setupForm, onValueChange or
     * saveCustomer touch it.
     */
    private lateinit var customer: Account
    /**
     * Billing address, replaced in onAttach by the order's or bulletin's payment address (or a new
     * Address when that is null) and typed payment so updateLatLon can route coordinates back to
     * it.
     */
    private var billingAddress = Address()
    /**
     * Second address: the shipping address for orders and the action address for bulletins;
     * updateLatLon sends any typed address that is not payment to this one.
     */
    private var shippingAddress = Address()
    /**
     * Set by every value change and location update; saveCustomer skips all writes when it is
     * false, and shouldDismiss only asks for confirmation when it is true.
     */
    private var somethingHasChanged = false
    /**
     * Becomes true once saveCustomer passes validation and is not reset anywhere in this class, so
     * later save taps in the same dialog do nothing.
     */
    private var performingAction = false
    /**
     * Int flag, 1 when the second address differs from billing and 0 otherwise, read from and
     * written back to the order or bulletin; saveCustomer treats only 1 as different.
     */
    private var isShippingAddressDifferent = 0


    /**
     * Region rows are kept as fields because a country change in onValueChange reloads them with a
     * new option list and no value.
     */
    private var billingRegionRow: FormRow? = null
    private var shippingRegionRow: FormRow? = null
    /**
     * Kept so the switch in onValueChange can insert or remove this same section object later.
     */
    private var shippingAddressSection: FormSection? = null
    /**
     * Coordinate rows are kept so updateLatLon can reload them with a new location without
     * searching the form.
     */
    private var billingLatAddressRow: FormRow? = null
    private var billingLonAddressRow: FormRow? = null
    private var shippingLatAddressRow: FormRow? = null
    private var shippingLonAddressRow: FormRow? = null


    /**
     * Wraps the dialog so the back key goes through shouldDismiss instead of closing at once,
     * which lets unsaved edits raise a confirmation first.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    /**
     * Loads the working account and both addresses when the fragment attaches, with a loading
     * dialog shown until that work is done.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val loading = LoadingDialog(requireContext())
        loading.startLoadingDialog(true)
        // The state is set inside a coroutine on the main-thread scope, so customer and the
        // addresses are filled when that block runs, not when onAttach returns.
        MainScope().launch {
            // Built before either branch, so customer is set even when there is no current order
            // or bulletin.
            customer = Account(myCustomer)
            if (isOrder) {
                // With no current order, the let block is skipped and both addresses stay the
                // blank Address objects from their initialisers, with the flag left at 0.
                CartController.sharedInstance().getCurrentOrder()?.let { currentOrder ->
                    billingAddress = currentOrder.paymentAddress ?: Address()
                    // The loaded address's type is overwritten so that updateLatLon can later
                    // decide, by type alone, which rows a location result belongs to.
                    billingAddress.type =
                        AddressType.payment
                    shippingAddress = currentOrder.shippingAddress ?: Address()
                    shippingAddress.type =
                        AddressType.shipping
                    isShippingAddressDifferent =
                        currentOrder.isShippingAddressDifferent
                }
            } else {
                // The bulletin branch mirrors the order branch, reading the payment address and
                // the action address instead of a shipping address.
                WorkOrderController.sharedInstance().getCurrentBulletinComplete()?.let { currentBulletin ->
                    billingAddress = currentBulletin.paymentAddress ?: Address()
                    billingAddress.type =
                        AddressType.payment
                    shippingAddress = currentBulletin.actionAddress ?: Address()
                    // Bulletins hold the second address as an action address, so it is typed
                    // action rather than shipping; updateLatLon still routes it to the shipping
                    // rows, because any type other than payment goes there.
                    shippingAddress.type =
                        AddressType.action
                    isShippingAddressDifferent =
                        currentBulletin.isShippingAddressDifferent
                }
            }

            // Dismissal is posted as its own coroutine on the main dispatcher, so it runs after
            // the loading block above has finished.
            MainScope().launch {
                loading.dismissDialog()
            }
        }



    }

    /**
     * The toolbar is configured here because binding exists only once the base class has created
     * the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar() {
        // The title depends on the target: order info for orders and work order info for
        // bulletins.
        binding.toolbar.setTitle(getString(if (isOrder) R.string.Order_info else R.string.Workorder_info))
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Only the save item has an action; the listener returns true for every item, so each menu
        // click counts as handled.
        binding.toolbar.setOnMenuItemClickListener {
            if (it?.itemId == R.id.save_btt) {
                saveCustomer()
            }
            true
        }

    }
    /**
     * Builds the whole form: a billing section, a headerless section holding only the switch, the
     * shipping section (hidden when the flag is 0), and a trade section, in that order, before
     * createForm renders them. A row gets an initial value only when its source text is non-empty
     * or its coordinate is non-null, so blank fields start with no value object.
     */
    override fun setupForm() {
        super.setupForm()
        // A new FormManager replaces any earlier one, so each call starts with no sections.
        form = FormManager()

        var formSection: FormSection =
            form.formSection(getString(R.string.Billing_info))

        val fiscalNameRow = FormRow(
            Tags.FISCAL_NAME.value,
            FormRowTypes.plainText,
            getString(R.string.Fiscal_Name),
            required = true
        )
        // Text rows carry a null value and the text as display; onValueChange later receives the
        // edited String and stores it on customer.
        if (customer.fiscalName.isNotEmpty()) {
            fiscalNameRow.rowValue = FormRowValueObject(null, customer.fiscalName)
        }
        formSection.addRow(fiscalNameRow)

        val vatRow =
            FormRow(Tags.VAT.value, FormRowTypes.plainText, getString(R.string.VAT))
        if (customer.vat.isNotEmpty()) {
            vatRow.rowValue = FormRowValueObject(null, customer.vat)
        }
        formSection.addRow(vatRow)

        val phoneRow =
            FormRow(Tags.TEL.value, FormRowTypes.phone, getString(R.string.Telephone))
        if (customer.tel1.isNotEmpty()) {
            phoneRow.rowValue = FormRowValueObject(null, customer.tel1)
        }
        formSection.addRow(phoneRow)

        val emailRow =
            FormRow(Tags.EMAIL.value, FormRowTypes.email, getString(R.string.Email))
        if (customer.email.isNotEmpty()) {
            emailRow.rowValue = FormRowValueObject(null, customer.email)
        }
        formSection.addRow(emailRow)

        val addressRow =
            FormRow(Tags.BILLING_ADDRESS1.value, FormRowTypes.plainText, getString(R.string.Street_Address))
        if (billingAddress.address.isNotEmpty()) {
            addressRow.rowValue = FormRowValueObject(null, billingAddress.address)
        }
        formSection.addRow(addressRow)

        val address2Row =
            FormRow(Tags.BILLING_ADDRESS2.value, FormRowTypes.plainText, getString(R.string.Address2))
        if (billingAddress.address2.isNotEmpty()) {
            address2Row.rowValue = FormRowValueObject(null, billingAddress.address2)
        }
        formSection.addRow(address2Row)

        val cityRow =
            FormRow(Tags.BILLING_CITY.value, FormRowTypes.plainText, getString(R.string.City))
        if (billingAddress.city.isNotEmpty()) {
            cityRow.rowValue = FormRowValueObject(null, billingAddress.city)
        }
        formSection.addRow(cityRow)

        val zipRow =
            FormRow(Tags.BILLING_POSTCODE.value, FormRowTypes.plainText, getString(R.string.Zip_Code))
        if (billingAddress.zip.isNotEmpty()) {
            zipRow.rowValue = FormRowValueObject(null, billingAddress.zip)
        }
        formSection.addRow(zipRow)

        // Each country option carries the Country object as its value and a display built by
        // separateTextBy from code, name and " | "; onValueChange only accepts a selection whose
        // value is a Country, so these values must stay Country objects.
        val countryArray: ArrayList<FormRowValueObject> = ArrayList()
        MasterController.getCountries().forEach {
            countryArray.add(
                FormRowValueObject(
                    it, separateTextBy(it.code, it.name, " | ")
                )
            )
        }
        val countryRow =
            FormRow(
                Tags.BILLING_COUNTRY.value,
                FormRowTypes.customSelector,
                getString(R.string.Country),
                spinnerArray = countryArray
            )
        // The preselected value holds the country code String, not a Country, so it only sets what
        // is shown; reselecting the country replaces it with a Country option.
        if (billingAddress.countryCode.isNotEmpty()) {
            countryRow.rowValue = FormRowValueObject(
                billingAddress.countryCode,
                separateTextBy(billingAddress.countryCode, billingAddress.country, " | ")
            )
        }
        formSection.addRow(countryRow)

        // The region row starts with no option list, so with no stored country there is nothing to
        // pick until a country is chosen.
        billingRegionRow =
            FormRow(
                Tags.BILLING_REGION.value,
                FormRowTypes.customSelector,
                getString(R.string.Region)
            )
        //don't add the array until you know country is correct
        if (billingAddress.countryCode.isNotEmpty()) {
            // Options come from the regions of the stored country code, each carrying its Region
            // object so onValueChange's Region check accepts the choice.
            val regionArray =
                ArrayList(MasterController.getRegions(billingAddress.countryCode).map {
                    FormRowValueObject(
                        it, separateTextBy(it.code, it.name, " | ")
                    )
                })
            billingRegionRow?.spinnerArray = regionArray
        }

        // The stored region is shown by code and name whether or not it belongs to the option list
        // loaded above.
        if (billingAddress.regionCode.isNotEmpty()) {
            billingRegionRow?.rowValue = FormRowValueObject(
                billingAddress.regionCode,
                separateTextBy(billingAddress.regionCode, billingAddress.region, " | ")
            )
        }
        formSection.addRow(billingRegionRow)

        billingLatAddressRow =
            FormRow(Tags.BILLING_LATITUDE.value, FormRowTypes.numberWithDecimal, getString(R.string.Latitude))
        // Coordinates keep the Double as value and its toString as display; for example, a
        // latitude of 38.7 shows as "38.7".
        if (billingAddress.latitude != null) {
            billingLatAddressRow?.rowValue = FormRowValueObject(
                billingAddress.latitude,
                billingAddress.latitude.toString()
            )
        }
        formSection.addRow(billingLatAddressRow)

        billingLonAddressRow =
            FormRow(Tags.BILLING_LONGITUDE.value, FormRowTypes.numberWithDecimal, getString(R.string.Longitude))
        if (billingAddress.longitude != null) {
            billingLonAddressRow?.rowValue = FormRowValueObject(
                billingAddress.longitude,
                billingAddress.longitude.toString()
            )
        }
        formSection.addRow(billingLonAddressRow)

        // Button row with no value; a tap reaches onClickListener, which asks for the current
        // location for billingAddress.
        formSection.addRow(
            FormRow(
                Tags.BILLING_CURRENT_LOCATION.value,
                FormRowTypes.button,
                getString(R.string.Current_Location)
            )
        )
        // The billing section is added first, so it is the first section in the form.
        form.addFormSection(formSection)


        // This section holds only the switch; its section position plus one is where onValueChange
        // inserts the shipping section, so the shipping section reappears directly below the
        // switch.
        formSection = form.formSection(null, true)
        //Shipping address
        formSection.addRow(
            FormRow(
                Tags.IS_SHIPPING_ADDRESS_DIFFERRENT.value,
                FormRowTypes.switch,
                getString(R.string.Use_different_address_for_shipping),
                rowValue = FormRowValueObject(isShippingAddressDifferent == 1, "")
            )
        )
        // The switch starts on only when the flag is exactly 1, as set by the rowValue above.
        form.addFormSection(formSection)

        // The shipping section is always built and added, even while hidden, so turning the switch
        // on can show it with the loaded shipping values already in place.
        shippingAddressSection = form.formSection(getString(R.string.Shipping_address), isSectionHidden = isShippingAddressDifferent == 0)

        val shippingaddressRow =
            FormRow(Tags.SHIPPING_ADDRESS1.value, FormRowTypes.plainText, getString(R.string.Street_Address))
        if (shippingAddress.address.isNotEmpty()) {
            shippingaddressRow.rowValue = FormRowValueObject(null, shippingAddress.address)
        }
        shippingAddressSection?.addRow(shippingaddressRow)

        val shippingaddress2Row =
            FormRow(Tags.SHIPPING_ADDRESS2.value, FormRowTypes.plainText, getString(R.string.Address2))
        if (shippingAddress.address2.isNotEmpty()) {
            shippingaddress2Row.rowValue = FormRowValueObject(null, shippingAddress.address2)
        }
        shippingAddressSection?.addRow(shippingaddress2Row)

        val shippingcityRow =
            FormRow(Tags.SHIPPING_CITY.value, FormRowTypes.plainText, getString(R.string.City))
        if (shippingAddress.city.isNotEmpty()) {
            shippingcityRow.rowValue = FormRowValueObject(null, shippingAddress.city)
        }
        shippingAddressSection?.addRow(shippingcityRow)

        val shippingzipRow =
            FormRow(Tags.SHIPPING_POSTCODE.value, FormRowTypes.plainText, getString(R.string.Zip_Code))
        if (shippingAddress.zip.isNotEmpty()) {
            shippingzipRow.rowValue = FormRowValueObject(null, shippingAddress.zip)
        }
        shippingAddressSection?.addRow(shippingzipRow)

        // A separate option list is built for shipping, so the two country selectors do not share
        // one list object.
        val shippingcountryArray: ArrayList<FormRowValueObject> = ArrayList()
        MasterController.getCountries().forEach {
            shippingcountryArray.add(
                FormRowValueObject(
                    it, separateTextBy(it.code, it.name, " | ")
                )
            )
        }
        val shippingcountryRow =
            FormRow(
                Tags.SHIPPING_COUNTRY.value,
                FormRowTypes.customSelector,
                getString(R.string.Country),
                spinnerArray = shippingcountryArray
            )
        // As with billing, the preselected value is the code String, used only for display.
        if (shippingAddress.countryCode.isNotEmpty()) {
            shippingcountryRow.rowValue = FormRowValueObject(
                shippingAddress.countryCode,
                separateTextBy(shippingAddress.countryCode, shippingAddress.country, " | ")
            )
        }
        shippingAddressSection?.addRow(shippingcountryRow)

        shippingRegionRow =
            FormRow(
                Tags.SHIPPING_REGION.value,
                FormRowTypes.customSelector,
                getString(R.string.Region)
            )
        //don't add the array until you know country is correct
        if (shippingAddress.countryCode.isNotEmpty()) {
            // Shipping regions follow the stored shipping country code, so they can differ from
            // the billing list.
            val shippingregionArray =
                ArrayList(MasterController.getRegions(shippingAddress.countryCode).map {
                    FormRowValueObject(
                        it, separateTextBy(it.code, it.name, " | ")
                    )
                })
            shippingRegionRow?.spinnerArray = shippingregionArray
        }

        if (shippingAddress.regionCode.isNotEmpty()) {
            shippingRegionRow?.rowValue = FormRowValueObject(
                shippingAddress.regionCode,
                separateTextBy(shippingAddress.regionCode, shippingAddress.region, " | ")
            )
        }
        shippingAddressSection?.addRow(shippingRegionRow)

        shippingLatAddressRow =
            FormRow(
                Tags.SHIPPING_LATITUDE.value,
                FormRowTypes.numberWithDecimal,
                getString(R.string.Latitude)
            )
        // Shipping coordinates are filled in the same way as billing, with the Double as value and
        // its text as display.
        if (shippingAddress.latitude != null) {
            shippingLatAddressRow?.rowValue = FormRowValueObject(
                shippingAddress.latitude,
                shippingAddress.latitude.toString()
            )
        }
        shippingAddressSection?.addRow(shippingLatAddressRow)

        shippingLonAddressRow =
            FormRow(
                Tags.SHIPPING_LONGITUDE.value,
                FormRowTypes.numberWithDecimal,
                getString(R.string.Longitude)
            )
        if (shippingAddress.longitude != null) {
            shippingLonAddressRow?.rowValue = FormRowValueObject(
                shippingAddress.longitude,
                shippingAddress.longitude.toString()
            )
        }
        shippingAddressSection?.addRow(shippingLonAddressRow)

        // Tapping this button asks for the current location for shippingAddress, whose type then
        // sends the result to the shipping rows.
        shippingAddressSection?.addRow(
            FormRow(
                Tags.SHIPPING_CURRENT_LOCATION.value,
                FormRowTypes.button,
                getString(R.string.Current_Location)
            )
        )
        // Added after the switch section, whether the section starts hidden or shown.
        form.addFormSection(shippingAddressSection)



        // The trade section holds the commercial name and the bank details taken from customer.
        formSection = form.formSection(getString(R.string.Trade_information))

        // The title reuses the section's string; the value is read from and written to
        // customer.commercialName.
        val tradeNameRow =
            FormRow(Tags.TRADE_NAME.value, FormRowTypes.plainText, getString(R.string.Trade_information))
        if (customer.commercialName.isNotEmpty()) {
            tradeNameRow.rowValue = FormRowValueObject(null, customer.commercialName)
        }
        formSection.addRow(tradeNameRow)

        // IBAN and SWIFT are plain text with no format check here; saveCustomer only checks the
        // fiscal name and coordinates.
        val ibanRow =
            FormRow(Tags.IBAN.value, FormRowTypes.plainText, getString(R.string.IBAN))
        if (customer.iban.isNotEmpty()) {
            ibanRow.rowValue = FormRowValueObject(null, customer.iban)
        }
        formSection.addRow(ibanRow)


        val swiftRow =
            FormRow(Tags.SWIFT.value, FormRowTypes.plainText, getString(R.string.SWIFT))
        if (customer.swift.isNotEmpty()) {
            swiftRow.rowValue = FormRowValueObject(null, customer.swift)
        }
        formSection.addRow(swiftRow)

        form.addFormSection(formSection)


        // Called only after every section has been added, so the rendered form holds all four
        // sections.
        createForm()
    }

    /**
     * Handles taps by row tag. The four selector rows open the shared selector dialog for that
     * row, and the two location buttons pass the address object whose type tells updateLatLon
     * which coordinate rows to fill. Taps on any other tag do nothing beyond the base handling.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        // Focus is cleared before any selector or location request starts.
        clearFocus()

        when (row.tag) {
            Tags.BILLING_COUNTRY.value, Tags.BILLING_REGION.value, Tags.SHIPPING_COUNTRY.value,Tags.SHIPPING_REGION.value -> {
                openCustomSelectorDialog(
                    row.title,
                    row,
                    null,
                    rowPosition,
                    sectionPosition
                )
            }
            Tags.BILLING_CURRENT_LOCATION.value -> {
                getLocation(billingAddress)
            }
            Tags.SHIPPING_CURRENT_LOCATION.value -> {
                getLocation(shippingAddress)
            }
        }
    }

    /**
     * Writes each edit straight into customer, billingAddress or shippingAddress, chosen by row
     * tag. Text tags store the value when it is a String and an empty string otherwise, so a
     * non-String value blanks the field. A null newValue changes nothing except the change flag.
     */
    override fun onValueChange(
        row: FormRow,
        newValue: Any?,
        rowPosition: Int,
        sectionPosition: Int
    ) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Set before the null check, so even a null value or an unknown tag makes save write and
        // back press ask for confirmation.
        somethingHasChanged = true
        newValue?.let {
            when (row.tag) {
                Tags.FISCAL_NAME.value -> customer.fiscalName = (it as? String) ?: ""
                Tags.VAT.value -> customer.vat = (it as? String) ?: ""
                Tags.TEL.value -> customer.tel1 = (it as? String) ?: ""
                Tags.EMAIL.value -> customer.email = (it as? String) ?: ""
                Tags.TRADE_NAME.value -> customer.commercialName = (it as? String) ?: ""
                Tags.IBAN.value -> customer.iban = (it as? String) ?: ""
                Tags.SWIFT.value -> customer.swift = (it as? String) ?: ""
                Tags.BILLING_ADDRESS1.value -> billingAddress.address = (it as? String) ?: ""
                Tags.BILLING_ADDRESS2.value -> billingAddress.address2 = (it as? String) ?: ""
                Tags.BILLING_CITY.value -> billingAddress.city = (it as? String) ?: ""
                Tags.BILLING_POSTCODE.value -> billingAddress.zip = (it as? String) ?: ""
                // A selection counts only when it is a FormRowValueObject wrapping a Country;
                // anything else, including a preselected code String, is ignored and the address
                // is left as it was.
                Tags.BILLING_COUNTRY.value -> {
                    (((it as? FormRowValueObject)?.value) as? Country)?.let { selectedCountry ->
                        billingAddress.country = selectedCountry.name
                        billingAddress.countryCode = selectedCountry.code
                        // The row is reloaded with the chosen option so its display matches the
                        // new country.
                        reloadRow(row, it as? FormRowValueObject)

                        // The region name and code are cleared so a region from the previous country is not
                        // kept with the new one. The region row is reloaded with no value and with
                        // the new country's region list.
                        billingAddress.regionCode = ""
                        billingAddress.region = ""
                        // Region options for the newly chosen country, built in the same way as in
                        // setupForm.
                        val regionArray =
                            ArrayList(MasterController.getRegions(selectedCountry.code).map { region ->
                                FormRowValueObject(
                                    region, separateTextBy(region.code, region.name, " | ")
                                )
                            })
                        // The region row is reloaded with a null value and the new list, which
                        // matches the region fields cleared on the address just above.
                        reloadRow(
                            billingRegionRow,
                            null,
                            spinnerArray = regionArray
                        )

                    }
                }
                // The region name and code are stored only when the choice wraps a Region; the
                // country fields are left untouched.
                Tags.BILLING_REGION.value -> {
                    (((it as? FormRowValueObject)?.value) as? Region)?.let { selectedRegion ->
                        billingAddress.region = selectedRegion.name
                        billingAddress.regionCode = selectedRegion.code
                        reloadRow(row, it as? FormRowValueObject)
                    }
                }
                // Stores the switch as 1 or 0; a value that is not a Boolean counts as off.
                Tags.IS_SHIPPING_ADDRESS_DIFFERRENT.value -> {
                    isShippingAddressDifferent = if ((it as? Boolean) == true) 1 else 0
                    clearFocus()
                    // When the switch is on, the shipping section is inserted directly after the
                    // switch's own section; for example, a switch in section 1 puts shipping at
                    // position 2. The fields keep their values when the section is removed, and
                    // saveCustomer picks the address from the flag, not from what is shown.
                    if ((it as? Boolean) == true) {
                        addSection(shippingAddressSection, sectionPosition + 1)
                    } else {
                        removeSection(shippingAddressSection)
                    }
                }
                Tags.SHIPPING_ADDRESS1.value -> shippingAddress.address = (it as? String) ?: ""
                Tags.SHIPPING_ADDRESS2.value -> shippingAddress.address2 = (it as? String) ?: ""
                Tags.SHIPPING_CITY.value -> shippingAddress.city = (it as? String) ?: ""
                Tags.SHIPPING_POSTCODE.value -> shippingAddress.zip = (it as? String) ?: ""
                // Same as the billing country branch: store name and code, show the choice, clear
                // the old region and reload the shipping region row with the new country's list.
                Tags.SHIPPING_COUNTRY.value -> {
                    (((it as? FormRowValueObject)?.value) as? Country)?.let { selectedCountry ->
                        shippingAddress.country = selectedCountry.name
                        shippingAddress.countryCode = selectedCountry.code
                        reloadRow(row, it as? FormRowValueObject)

                        // Clearing the region keeps a region of the previous country from being
                        // saved with the new one.
                        shippingAddress.regionCode = ""
                        shippingAddress.region = ""
                        val regionArray =
                            ArrayList(MasterController.getRegions(selectedCountry.code).map { region ->
                                FormRowValueObject(
                                    region, separateTextBy(region.code, region.name, " | ")
                                )
                            })
                        reloadRow(
                            shippingRegionRow,
                            null,
                            spinnerArray = regionArray
                        )

                    }
                }
                Tags.SHIPPING_REGION.value -> {
                    // Returns from the whole method when the value is not a Region; since this is
                    // the last step, the effect matches the let used in the billing branch.
                    val selectedRegion = ((it as? FormRowValueObject)?.value) as? Region ?: return
                    shippingAddress.region = selectedRegion.name
                    shippingAddress.regionCode = selectedRegion.code
                    reloadRow(row, it as? FormRowValueObject)
                }
            }
        }
    }
    /**
     * Receives coordinates for the address passed to getLocation. A null address or a null type is
     * ignored; a payment address fills the billing fields, and any other type, shipping or action,
     * fills the shipping fields. Each value goes both into the address and into its row, so the
     * field and the display stay in step.
     */
    override fun updateLatLon(addressPassed: Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)
        // Only a typed address counts as a change, so a result with no type neither marks the form
        // changed nor updates any row.
        if (addressPassed?.type != null) {
            somethingHasChanged = true
            if (addressPassed.type == AddressType.payment) {
                billingAddress.latitude = latitude
                billingAddress.longitude = longitude
                reloadRow(
                    billingLatAddressRow,
                    FormRowValueObject(latitude, latitude.toString())
                )
                reloadRow(
                    billingLonAddressRow,
                    FormRowValueObject(longitude, longitude.toString())
                )
            } else {
                shippingAddress.latitude = latitude
                shippingAddress.longitude = longitude
                reloadRow(
                    shippingLatAddressRow,
                    FormRowValueObject(latitude, latitude.toString())
                )
                reloadRow(
                    shippingLonAddressRow,
                    FormRowValueObject(longitude, longitude.toString())
                )
            }
        }
    }
    /**
     * Checks run in a fixed order and only the first failure is shown as an error toast: an empty
     * fiscal name, then billing latitude, billing longitude, shipping latitude and shipping
     * longitude. Each coordinate is checked only when it is non-null. The shipping coordinates are
     * checked even when the switch is off, because the fields stay filled while the section is
     * hidden.
     */
    private fun saveCustomer() {
        if (customer.fiscalName.isEmpty()) {
            CustomToast.make(
                requireContext(),
                getString(R.string.fiscal_name_cant_be_empty),
                isError = true
            )

        } else if (billingAddress.latitude != null && !GeneralUtils.isLatitudeFormatCorrect(
                billingAddress.latitude
            )
        ) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Latitude_wrong_format),
                isError = true
            )

        } else if (billingAddress.longitude != null && !GeneralUtils.isLongitudeFormatCorrect(
                billingAddress.longitude
            )
        ) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Longitude_wrong_format),
                isError = true
            )

        } else if (shippingAddress.latitude != null && !GeneralUtils.isLatitudeFormatCorrect(
                shippingAddress.latitude
            )
        ) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Latitude_wrong_format),
                isError = true
            )

        } else if (shippingAddress.longitude != null && !GeneralUtils.isLongitudeFormatCorrect(
                shippingAddress.longitude
            )
        ) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Longitude_wrong_format),
                isError = true
            )
        } else {
            // Length limits apply only for the alvedor integration: 40 characters for address,
            // address2 and city, and 20 for zip. Both addresses are checked whatever the switch is
            // set to.
            if (UserSettings.integrationType() == IntegrationType.alvedor) {
                // Eight checks, billing fields then shipping fields, each with its label and its
                // limit from FormRowsLength; the list order decides which too-long field is
                // reported first.
                val fields = arrayListOf(
                    FormRowLengthCheck(
                        billingAddress.address,
                        getString(R.string.Address),
                        FormRowsLength.ADDRESS1
                    ),
                    FormRowLengthCheck(
                        billingAddress.address2,
                        getString(R.string.Address2),
                        FormRowsLength.ADDRESS2
                    ),
                    FormRowLengthCheck(
                        billingAddress.city,
                        getString(R.string.City),
                        FormRowsLength.CITY
                    ),
                    FormRowLengthCheck(billingAddress.zip, getString(R.string.Zip_Code), FormRowsLength.ZIP_CODE),
                    FormRowLengthCheck(
                        shippingAddress.address,
                        getString(R.string.Address),
                        FormRowsLength.ADDRESS1
                    ),
                    FormRowLengthCheck(
                        shippingAddress.address2,
                        getString(R.string.Address2),
                        FormRowsLength.ADDRESS2
                    ),
                    FormRowLengthCheck(
                        shippingAddress.city,
                        getString(R.string.City),
                        FormRowsLength.CITY
                    ),
                    FormRowLengthCheck(shippingAddress.zip, getString(R.string.Zip_Code), FormRowsLength.ZIP_CODE)
                )
                // The callback must run before isLengthTooLongForAlvedor returns, because
                // hasProblem is read right after the call. The loop stops at the first field
                // reported too long, and save is abandoned without writing anything.
                for (field in fields) {
                    // Reset for each field, so one field's result does not carry over to the next.
                    var hasProblem = false
                    FormRowsLength.isLengthTooLongForAlvedor(
                        requireContext(),
                        field
                    ) { isTooLong ->
                        if (isTooLong) {
                            hasProblem = true
                        }

                    }
                    if (hasProblem) {
                        return
                    }
                }
            }
            // Only the first save that passes validation goes on; performingAction stays true
            // afterwards, so later taps change nothing.
            if (!performingAction) {
                performingAction = true
                //process to save
                if (somethingHasChanged) {
                    // The loading dialog covers the controller calls below and is dismissed once
                    // they return.
                    val loading = LoadingDialog(requireContext())
                    loading.startLoadingDialog(true)
                    // Order writes run in sequence: the customer with the billing address, the
                    // flag, billing as the payment address, then the shipping slot. For example,
                    // with the flag at 0 both the payment and the shipping slots receive
                    // billingAddress; with 1, shipping receives shippingAddress.
                    if (isOrder) {
                        // The current order ID is read from the controller on each call rather
                        // than stored in this form.
                        CartController.sharedInstance().modifyOrderCustomer(
                            CartController.sharedInstance().currentOrderID,
                            customer,
                            billingAddress
                        )
                        CartController.sharedInstance().modifyIsShippingAddressDifferent(
                            CartController.sharedInstance().currentOrderID,
                            isShippingAddressDifferent
                        )

                        CartController.sharedInstance().modifyOrderAddress(
                            CartController.sharedInstance().currentOrderID,
                            billingAddress,
                            AddressType.payment
                        )

                        if (isShippingAddressDifferent == 1) {
                            CartController.sharedInstance().modifyOrderAddress(
                                CartController.sharedInstance().currentOrderID,
                                shippingAddress,
                                AddressType.shipping
                            )
                        } else {
                            CartController.sharedInstance().modifyOrderAddress(
                                CartController.sharedInstance().currentOrderID,
                                billingAddress,
                                AddressType.shipping
                            )
                        }
                        // The listener is told to reload only after all the order writes above
                        // have been issued.
                        listener?.shouldReload()
                    } else {
                        // Bulletin writes follow the same sequence as the order branch, with the
                        // second address written as the action address instead of shipping.
                        WorkOrderController.sharedInstance().modifyBulletinCustomer(
                            WorkOrderController.sharedInstance().currentBulletinID,
                            customer,
                            billingAddress
                        )
                        WorkOrderController.sharedInstance().modifyIsShippingAddressDifferent(
                            WorkOrderController.sharedInstance().currentBulletinID,
                            isShippingAddressDifferent
                        )

                        WorkOrderController.sharedInstance().modifyBulletinAddress(
                            WorkOrderController.sharedInstance().currentBulletinID,
                            billingAddress,
                            AddressType.payment
                        )

                        // With the flag at 0, billingAddress is written as the action address too,
                        // so both slots match.
                        if (isShippingAddressDifferent == 1) {
                            WorkOrderController.sharedInstance().modifyBulletinAddress(
                                WorkOrderController.sharedInstance().currentBulletinID,
                                shippingAddress,
                                AddressType.action
                            )
                        } else {
                            WorkOrderController.sharedInstance().modifyBulletinAddress(
                                WorkOrderController.sharedInstance().currentBulletinID,
                                billingAddress,
                                AddressType.action
                            )
                        }
                        listener?.shouldReload()
                    }
                    // Neither the loading dialog nor the form waits on any result from the
                    // controller calls; both close right after the calls return.
                    loading.dismissDialog()
                    dialog?.dismiss()
                } else {
                    // With nothing changed the dialog just closes, with no controller writes and
                    // no listener call.
                    dialog?.dismiss()
                }

            }
        }
    }

    /**
     * Closes at once when nothing has changed; otherwise it shows a confirmation with a
     * keep-editing choice and a discard choice.
     */
    private fun shouldDismiss() {
        if (!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            val alertDialog = CustomAlertDialog(requireContext())
            alertDialog.setTitle(getString(R.string.Hey))
            alertDialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            // The keep-editing action is empty, so the form stays open with its edits.
            alertDialog.cancelButton(getString(R.string.Keep_editing))
                {}
            // Discard closes the dialog without calling any controller or the listener.
            alertDialog.negativeButton(getString(R.string.Discard)) {
                    dialog?.dismiss()
                }
            alertDialog.show()
        }
    }

    /**
     * Row tags. Each value must be unique within the form, because onValueChange and
     * onClickListener pick their branch by the first tag that matches.
     */
    private enum class Tags(val value: String) {
        FISCAL_NAME("Firstname"),
        VAT("vat"),
        TEL("tel"),
        EMAIL("email"),
        BILLING_ADDRESS1("B_address1"),
        BILLING_ADDRESS2("B_address2"),
        BILLING_CITY("B_city"),
        BILLING_POSTCODE("B_postcode"),
        BILLING_COUNTRY("B_country"),
        BILLING_REGION("B_region"),
        BILLING_LONGITUDE("B_longitude"),
        BILLING_LATITUDE("B_latitude"),
        BILLING_CURRENT_LOCATION("B_current_Location"),
        IS_SHIPPING_ADDRESS_DIFFERRENT("shipping"),
        SHIPPING_ADDRESS1("S_address1"),
        SHIPPING_ADDRESS2("S_address2"),
        SHIPPING_CITY("S_city"),
        SHIPPING_POSTCODE("S_postcode"),
        SHIPPING_COUNTRY("S_country"),
        SHIPPING_REGION("S_region"),
        SHIPPING_LONGITUDE("S_longitude"),
        SHIPPING_LATITUDE("S_latitude"),
        SHIPPING_CURRENT_LOCATION("S_current_Location"),
        TRADE_NAME("Lastname"),
        IBAN("iban"),
        SWIFT("swift")
    }

    companion object {
        /**
         * Tag string taken from the simple class name, so it follows a rename of the class.
         */
        val TAG = OneTimeCustomerForm::class.java.simpleName
    }

}
