/*
 * A dialog form for creating or editing one address of an account, built on FormBuilder. onAttach
 * prepares a working Address. It is a copy of myAddress when editing, or a new one with a random
 * code and the default country and region. setupForm, onValueChange and saveAddress all read and
 * write that working address, so they rely on the coroutine launched in onAttach having assigned
 * it first. onValueChange copies each edit into the working address, and the default-address
 * switches also write into the account. saveAddress validates, stores the account and/or the
 * address through AccountController, pushes them with SyncOnDemandController, reports through the
 * listener and closes the dialog.
 */
package net.alvedor.repcamp.ui.accounts.addresses

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.db.repositories.AddressRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.FormRowLengthCheck
import net.alvedor.repcamp.utils.FormRowsLength
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * isMainAddress switches the form to the account's own address: the name row and the
 * billing/shipping/visiting switches are left out, saving goes through account.setMainAddress, and
 * removal is not offered. Edits go into the separate Address object built from myAddress in
 * onAttach. The account itself is changed by the default switches and by saving a main address.
 */
class AccountAddressForm(
    val account: Account,
    var myAddress: Address,
    val inEditMode: Boolean,
    var isMainAddress:Boolean = false,
    val listener: ReloadAddresses?
): FormBuilder() {
    /**
     * Set by every value change and every location update, even one that leaves the data as it
     * was; shouldDismiss reads it to decide whether closing needs confirmation.
     */
    private var somethingHasChanged = false
    /**
     * Guards removal against a second confirmation and saving against a second run. Saving sets it
     * and never clears it, so a later save press just closes the dialog.
     */
    private var performingAction = false
    /**
     * Set when either default billing or default shipping switch is toggled; it makes saveAddress
     * also store and push the account.
     */
    private var defaultAddressesHasChanged = false

    /**
     * Working address that all edits go to; it is lateinit and is assigned only inside the
     * coroutine launched in onAttach.
     */
    private lateinit var address:Address
    /**
     * Kept, with lonAddressRow, so updateLatLon can reload both coordinate rows with a fetched
     * location.
     */
    private var latAddressRow: FormRow? = null
    private var lonAddressRow: FormRow? = null

    /**
     * Kept so a country change can swap in that country's region list and clear the shown
     * selection.
     */
    private var regionRow: FormRow? = null

    /**
     * These three rows stay null for a main address because setupForm does not build them. The
     * safe calls in the default-switch handlers then do nothing.
     */
    private var billingRow: FormRow? = null
    private var shippingRow: FormRow? = null
    private var visitingRow: FormRow? = null

    /**
     * Called after saving with the saved address (the stored record when the push succeeds,
     * otherwise the working copy) and with null after a removal.
     */
    interface ReloadAddresses {
        fun shouldReload(address: Address?)
    }

    /**
     * Routes the back button to shouldDismiss, so unsaved edits prompt for discard instead of
     * closing at once.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }

        }
    }

    /**
     * Shows a loading dialog while the working address is prepared and dismisses it from a second
     * launch on the same scope. It also resets both flags, so each attach starts with nothing
     * changed and no action in progress.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)

        MainScope().launch {
            somethingHasChanged = false
            performingAction = false

            // The new address gets a random UUID as its code. That code is what the default
            // billing and shipping switches compare against and write into the account.
            if (inEditMode) {
                address = Address(myAddress)
            } else {
                address = Address()
                address.code = UUID.randomUUID().toString()

                // Defaults apply only to new addresses and only when AccountController returns a
                // country or region; otherwise the fields keep what Address() gave them.
                AccountController.getDefaultCountry()?.let {
                    address.countryCode = it.code
                    address.country = it.name
                }

                AccountController.getDefaultRegion()?.let {
                    address.regionCode = it.code
                    address.region = it.name
                }
            }

            MainScope().launch {
                dialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    /**
     * The title depends on the mode. Only the save item triggers saveAddress, but the listener
     * returns true for every menu item, so all clicks count as handled.
     */
    private fun setToolbar() {
        binding.toolbar.title = getString(if (inEditMode) R.string.Edit_address else R.string.New_address)
        binding.toolbar.inflateMenu(R.menu.form_menu)

        binding.toolbar.setOnMenuItemClickListener {
            if (it?.itemId == R.id.save_btt) {
                saveAddress()
            }

            true
        }
    }

    /**
     * Builds the sections in display order: address, geolocation, defaults (prospects only),
     * contact, address information (non-main only), comments, and remove (when allowed). Text rows
     * are prefilled only in edit mode. A new address therefore shows empty rows, even for the
     * default country it already carries.
     */
    override fun setupForm() {
        super.setupForm()

        form = FormManager()

        //Dirección
        val addressSection = form.formSection(getString(R.string.Address).uppercase())

        // A main address has no name row, so the NAME branch of onValueChange is never reached for
        // it.
        if(!isMainAddress) {
            FormRow(
                Tags.NAME.value,
                FormRowTypes.plainText,
                separateTextBy(getString(R.string.Name), getString(R.string.Description), " / "),
            ).apply {
                if (inEditMode) {
                    this.setRowValue(FormRowValueObject(null, address.name))
                }
            }.also { addressSection.addRow(it) }
        }

        FormRow(
            Tags.ADDRESS1.value,
            FormRowTypes.plainText,
            getString(R.string.Street_Address),
        ).apply {
            if (inEditMode) {
                this.setRowValue(FormRowValueObject(null, address.address))
            }
        }.also { addressSection.addRow(it) }

        FormRow(
            Tags.ADDRESS2.value,
            FormRowTypes.plainText,
            getString(R.string.Address2),
        ).apply {
            if (inEditMode) {
                this.setRowValue(FormRowValueObject(null, address.address2))
            }
        }.also { addressSection.addRow(it) }

        FormRow(
            Tags.CITY.value,
            FormRowTypes.plainText,
            getString(R.string.City),
        ).apply {
            if (inEditMode) {
                this.setRowValue(FormRowValueObject(null, address.city))
            }
        }.also { addressSection.addRow(it) }

        FormRow(
            Tags.ZIP.value,
            FormRowTypes.plainText,
            getString(R.string.Zip_Code),
        ).apply {
            if (inEditMode) {
                this.setRowValue(FormRowValueObject(null, address.zip))
            }
        }.also { addressSection.addRow(it) }

        //Form country list
        val countryList = arrayListOf<FormRowValueObject>().apply {
            MasterController.getCountries().forEach {
                add(FormRowValueObject(it, separateTextBy(it.code, it.name, " | ")))
            }
        }

        FormRow(
            Tags.COUNTRY.value,
            FormRowTypes.customSelector,
            getString(R.string.Country),
            spinnerArray = countryList
        ).apply {
            if (inEditMode) {
                // The preset value holds the country code string, not a Country. Only a Country
                // picked from the list passes the type check in onValueChange.
                if(address.countryCode.isNotEmpty()) {
                    this.setRowValue(
                        FormRowValueObject(
                            address.countryCode,
                            separateTextBy(address.countryCode, address.country, " | ")
                        )
                    )
                }
            }
        }.also { addressSection.addRow(it) }

        // Built without a list; the list is attached below only when a country code is known.
        regionRow = FormRow(
            Tags.REGION.value,
            FormRowTypes.customSelector,
            getString(R.string.Region)
        )

        //Set region array
        if(address.countryCode.isNotEmpty()) {
            // Also runs for a new address given a default country. The region list is then ready,
            // but no region is shown as selected because the preset below is limited to edit mode.
            val regionListRow = arrayListOf<FormRowValueObject>()

            MasterController.getRegions(address.countryCode).forEach {
                regionListRow.add(FormRowValueObject(it, separateTextBy(it.code, it.name, " | ")))
            }

            regionRow?.spinnerArray = regionListRow
        }

        if(inEditMode) {
            if(address.regionCode.isNotEmpty()) {
                regionRow?.setRowValue(
                    FormRowValueObject(
                        address.regionCode,
                        separateTextBy(address.regionCode, address.region, " | ")
                    )
                )
            }
        }

        addressSection.addRow(regionRow)

        form.addFormSection(addressSection)

        //Geopositioning
        val geoPositioningMasterSection = form.formSection(getString(R.string.Geolocation))

        // The value object holds the Double and its text form, so a stored 41.5 shows as "41.5".
        latAddressRow = FormRow(
            Tags.LATITUDE.value,
            FormRowTypes.numberWithDecimal,
            getString(R.string.Latitude)
        )

        if (inEditMode) {
            // A null coordinate leaves the row empty instead of showing "null".
            if(address.latitude != null) {
                latAddressRow?.setRowValue(
                    FormRowValueObject(
                        address.latitude,
                        address.latitude.toString()
                    )
                )
            }
        }
        geoPositioningMasterSection.addRow(latAddressRow)

        lonAddressRow = FormRow(
            Tags.LONGITUDE.value,
            FormRowTypes.numberWithDecimal,
            getString(R.string.Longitude)
        )

        if (inEditMode) {
            if(address.longitude != null) {
                lonAddressRow?.setRowValue(
                    FormRowValueObject(
                        address.longitude,
                        address.longitude.toString()
                    )
                )
            }
        }
        geoPositioningMasterSection.addRow(lonAddressRow)

        // Clicking it calls getLocation with the working address; coordinates that come back
        // through updateLatLon fill both rows above.
        FormRow(
            Tags.CURRENT_LOCATION.value,
            FormRowTypes.button,
            getString(R.string.Current_Location)
        ).also { geoPositioningMasterSection.addRow(it) }

        form.addFormSection(geoPositioningMasterSection)

        //Default Addresses
        if(account.entityType == AccountType.prospect) {
            // Only prospects get these switches. Each starts on when the account's billing or
            // shipping code equals this address's code, so for a new address with its fresh UUID
            // both start off.
            val defaultAddressesSection = form.formSection("", true)

            FormRow(
                Tags.DEFAULT_BILLING.value,
                FormRowTypes.switch,
                getString(R.string.Set_as_default_billing),
                FormRowValueObject(
                    (account.addressBillingCode == address.code),
                    ""
                )
            ).also { defaultAddressesSection.addRow(it) }

            FormRow(
                Tags.DEFAULT_SHIPPING.value,
                FormRowTypes.switch,
                getString(R.string.Set_as_default_shipping),
                FormRowValueObject(
                    (account.addressShippingCode == address.code),
                    ""
                )
            ).also { defaultAddressesSection.addRow(it) }

            form.addFormSection(defaultAddressesSection)
        }

        //Comunicación
        val communicationSection = form.formSection(getString(R.string.Contact_information))

        // Phone maps to tel1 and Mobile to tel2, both here and in onValueChange.
        FormRow(
            Tags.TEL.value,
            FormRowTypes.phone,
            getString(R.string.Phone),
        ).apply {
            if (inEditMode) {
                this.setRowValue(FormRowValueObject(null, address.tel1))
            }
        }.also { communicationSection.addRow(it) }

        FormRow(
            Tags.MOBILE.value,
            FormRowTypes.phone,
            getString(R.string.Mobile),
        ).apply {
            if (inEditMode) {
                this.setRowValue(FormRowValueObject(null, address.tel2))
            }
        }.also { communicationSection.addRow(it) }

        FormRow(
            Tags.EMAIL.value,
            FormRowTypes.email,
            getString(R.string.Email),
        ).apply {
            if (inEditMode) {
                this.setRowValue(FormRowValueObject(null, address.email))
            }
        }.also { communicationSection.addRow(it) }

        form.addFormSection(communicationSection)

        //Address Preferences
        if(!isMainAddress) {
            // The three switches are stored as 1 or 0. The prefill compares with 1, so any other
            // stored number shows as off.
            val addressInformationSection =
                form.formSection(getString(R.string.Address_information))

            billingRow = FormRow(
                Tags.BILLING.value,
                FormRowTypes.switch,
                getString(R.string.Billing)
            ).apply {
                if (inEditMode) {
                    this.setRowValue(FormRowValueObject(address.billing == 1, ""))
                }
            }.also { addressInformationSection.addRow(it) }

            shippingRow = FormRow(
                Tags.SHIPPING.value,
                FormRowTypes.switch,
                getString(R.string.Shipping)
            ).apply {
                if (inEditMode) {
                    this.setRowValue(FormRowValueObject(address.shipping == 1, ""))
                }
            }.also { addressInformationSection.addRow(it) }

            visitingRow = FormRow(
                Tags.VISITING.value,
                FormRowTypes.switch,
                getString(R.string.Visiting)
            ).apply {
                if (inEditMode) {
                    this.setRowValue(FormRowValueObject(address.visiting == 1, ""))
                }
            }.also { addressInformationSection.addRow(it) }

            form.addFormSection(addressInformationSection)
        }

        //Comentarios
        val commentsSection = form.formSection("", true)

        // Comments map to address.description.
        FormRow(
            Tags.DESCRI.value,
            FormRowTypes.textArea,
            getString(R.string.Comments),
        ).apply {
            if (inEditMode) {
                this.setRowValue(FormRowValueObject(null, address.description))
            }
        }.also { commentsSection.addRow(it) }

        form.addFormSection(commentsSection)

        // The remove button appears only when editing an existing, non-main address and the user
        // holds the delete permission for this account type.
        if(!isMainAddress && inEditMode && hasPermissionsToRemoveFromAccount()) {
            val removeAddressSection = form.formSection("", true)

            FormRow(
                Tags.DELETE_BUTTON.value,
                FormRowTypes.button,
                getString(R.string.Remove),
                buttonColor = R.color.dynamicRed
            ).also { removeAddressSection.addRow(it) }

            form.addFormSection(removeAddressSection)
        }

        createForm()
    }

    /**
     * Customers and prospects each have their own delete permission. Any other account type can
     * never remove addresses here.
     */
    private fun hasPermissionsToRemoveFromAccount(): Boolean {
        when(account.entityType){
            AccountType.customer -> {
                return LoginController.sharedInstance().hasPermissions(Permission.customer_Address_Delete)
            }

            AccountType.prospect -> {
                return LoginController.sharedInstance().hasPermissions(Permission.prospect_Address_Delete)
            }

            else -> {
                return false
            }
        }
    }

    /**
     * Focus is cleared first so an open text field finishes its edit before a selector, location
     * lookup or removal starts. Both selector rows open the same custom selector with their own
     * tag.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        clearFocus()

        if(row.tag == Tags.COUNTRY.value || row.tag == Tags.REGION.value) {
            openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
        } else if(row.tag == Tags.CURRENT_LOCATION.value) {
            getLocation(address)
        } else if(row.tag == Tags.DELETE_BUTTON.value) {
            removeAddress()
        }
    }

    /**
     * The changed flag is set even when newValue is null. A null value is ignored, so the field
     * keeps its previous content. For text rows, a non-String value is stored as an empty string.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        somethingHasChanged = true

        if(newValue != null) {
            when (row.tag) {
                Tags.NAME.value -> {
                    this.address.name = newValue as? String ?: ""
                }

                Tags.ADDRESS1.value -> {
                    this.address.address = newValue as? String ?: ""
                }

                Tags.ADDRESS2.value -> {
                    this.address.address2 = newValue as? String ?: ""
                }

                Tags.CITY.value -> {
                    this.address.city = newValue as? String ?: ""
                }

                Tags.ZIP.value -> {
                    this.address.zip = newValue as? String ?: ""
                }

                Tags.LATITUDE.value -> {
                    // The text is parsed leniently: "41.5" becomes 41.5, while "abc" or an empty
                    // field becomes null. A null coordinate skips the format check in saveAddress.
                    this.address.latitude = (newValue as? String)?.toDoubleOrNull()
                }

                Tags.LONGITUDE.value -> {
                    this.address.longitude = (newValue as? String)?.toDoubleOrNull()
                }

                Tags.COUNTRY.value -> {
                    // Only a value wrapping a Country is applied; anything else leaves country and
                    // region untouched.
                    if((newValue as? FormRowValueObject)?.value is Country) {
                        val countryPassed =(newValue as? FormRowValueObject)?.value as? Country

                        countryPassed?.let {
                            address.country = it.name
                            address.countryCode = it.code

                            reloadRow(row, newValue as? FormRowValueObject)

                            // A new country clears regionCode and reloads the region row with that
                            // country's list and no selection, so the region has to be picked
                            // again. address.region is cleared as well.
                            address.regionCode = ""
                            address.region = ""

                            val listRegions = MasterController.getRegions(it.code)
                            val listRow = arrayListOf<FormRowValueObject>().apply {
                                listRegions.forEach { region ->
                                    add(
                                        FormRowValueObject(
                                            region,
                                            separateTextBy(region.code, region.name, " | ")
                                        )
                                    )
                                }
                            }

                            reloadRow(regionRow, null, listRow)
                        }
                    }
                }

                Tags.REGION.value -> {
                    // As with country, only a wrapped Region is applied. The name and code are
                    // copied into the working address, and the region row is reloaded to show the
                    // choice.
                    if((newValue as? FormRowValueObject)?.value is Region) {
                        val regionPassed = (newValue as? FormRowValueObject)?.value as? Region

                        regionPassed?.let {
                            address.region = it.name
                            address.regionCode = it.code

                            reloadRow(regionRow, newValue as? FormRowValueObject)
                        }
                    }
                }

                Tags.TEL.value -> {
                    this.address.tel1 = newValue as? String ?: ""
                }

                Tags.MOBILE.value -> {
                    this.address.tel2 = newValue as? String ?: ""
                }

                Tags.EMAIL.value -> {
                    this.address.email = newValue as? String ?: ""
                }

                // The account's default billing code is cleared first and set to this address's
                // code only when switched on. On, the Billing switch is locked and billing is
                // forced to 1, so a default billing address is always marked as billing. Off, the
                // Billing switch is unlocked again while address.billing keeps its value.
                Tags.DEFAULT_BILLING.value -> {
                    defaultAddressesHasChanged = true

                    account.addressBillingCode = ""

                    if(newValue as? Boolean == true) {
                        account.addressBillingCode = address.code
                        billingRow?.isEnabled = false
                        reloadRow(billingRow, FormRowValueObject(true, ""))
                        address.billing = 1
                    } else {
                        billingRow?.isEnabled = true
                        reloadRow(billingRow, FormRowValueObject(true, ""))
                    }
                }

                // Same handling for shipping: account code, Shipping switch lock and
                // address.shipping = 1.
                Tags.DEFAULT_SHIPPING.value -> {
                    defaultAddressesHasChanged = true

                    account.addressShippingCode = ""

                    if(newValue as? Boolean == true) {
                        account.addressShippingCode = address.code
                        shippingRow?.isEnabled = false
                        reloadRow(shippingRow, FormRowValueObject(true, ""))
                        address.shipping = 1
                    } else {
                        shippingRow?.isEnabled = true
                        reloadRow(shippingRow, FormRowValueObject(true, ""))
                    }
                }

                Tags.BILLING.value -> {
                    // A true switch stores 1; false or any non-Boolean value stores 0. Shipping
                    // and visiting below follow the same rule.
                    this.address.billing = if(newValue as? Boolean == true) { 1 } else { 0 }
                }

                Tags.SHIPPING.value -> {
                    this.address.shipping = if(newValue as? Boolean == true) { 1 } else { 0 }
                }

                Tags.VISITING.value -> {
                    this.address.visiting = if(newValue as? Boolean == true) { 1 } else { 0 }
                }

                Tags.DESCRI.value -> {
                    this.address.description = newValue as? String ?: ""
                }

                else -> {}
            }
        }
    }

    /**
     * Marks the form as changed, writes both coordinates into the working address and reloads both
     * rows. The address passed in is not used here beyond the super call.
     */
    override fun updateLatLon(addressPassed:Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)

        somethingHasChanged = true

        address.latitude = latitude
        address.longitude = longitude

        reloadRow(latAddressRow, FormRowValueObject(latitude, latitude.toString()))
        reloadRow(lonAddressRow, FormRowValueObject(longitude, longitude.toString()))
    }

    /**
     * After confirmation, the address is removed through AccountController and removals of
     * addresses are synced. Whatever the sync result, the listener is told to reload with null and
     * both the loading dialog and the form close.
     */
    private fun removeAddress() {
        // The flag stops the removal from being confirmed twice. It is reset when the alert is
        // cancelled.
        if (performingAction) { return }
        performingAction = true

        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Hey))
            setMessage(getString(R.string.do_you_want_to_remove_this_direction))

            cancelButton(getString(R.string.Cancel)) {
                performingAction = false
            }

            // The Remove action is wired to the alert's negative button, and only that action
            // starts the removal.
            negativeButton(getString(R.string.Remove)) {
                val dialog = LoadingDialog(requireContext())
                dialog.startLoadingDialog(true)

                AccountController.removeAddress(address)
                SyncOnDemandController.remove(SyncItem.addresses) { wasSuccess ->
                    if (wasSuccess) {
                        listener?.shouldReload(null)
                        dialog.dismissDialog()
                        this@AccountAddressForm.dialog?.dismiss()
                    } else {
                        listener?.shouldReload(null)
                        dialog.dismissDialog()
                        this@AccountAddressForm.dialog?.dismiss()
                    }
                }
            }

            show()
        }
    }

    /**
     * Checks run in order: street address, latitude, longitude, then field lengths. The first
     * failure shows an error toast and returns without saving, so a form with an empty street and
     * a bad latitude reports only the street.
     */
    private fun saveAddress() {
        // Only an empty string is rejected; a street made of spaces passes.
        if(address.address.isEmpty()) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Addresses_cant_be_empty),
                isError = true
            )

            return
        }

        //Latitude format
        if(address.latitude != null) {
            // Only a coordinate that parsed to a number reaches this check; text that failed to
            // parse was already stored as null.
            if (!GeneralUtils.isLatitudeFormatCorrect(address.latitude)) {
                CustomToast.make(
                    requireContext(),
                    getString(R.string.Latitude_wrong_format),
                    isError = true
                )

                return
            }
        }

        //Longitude format
        if(address.longitude != null) {
            if (!GeneralUtils.isLongitudeFormatCorrect(address.longitude)) {
                CustomToast.make(
                    requireContext(),
                    getString(R.string.Longitude_wrong_format),
                    isError = true
                )

                return
            }
        }

        // Length limits apply only to the alvedor integration. They are 30 for phone and mobile, 50
        // for email, 40 for each address line and city, and 20 for zip.
        if(UserSettings.integrationType() == IntegrationType.alvedor) {
            // Each check pairs a field value with its label and limit, so an error can name the
            // field.
            val rowTelLength = FormRowLengthCheck(address.tel1, getString(R.string.Phone), FormRowsLength.ACCOUNT_TELEFON)
            val rowTel2Length = FormRowLengthCheck(address.tel2, getString(R.string.Mobile), FormRowsLength.ACCOUNT_TELEFON)
            val rowMailLength = FormRowLengthCheck(address.email, getString(R.string.Email), FormRowsLength.ACCOUNT_EMAIL)

            val rowAddress1Length = FormRowLengthCheck(address.address, getString(R.string.Address), FormRowsLength.ADDRESS1)
            val rowAddress2Length = FormRowLengthCheck(address.address2, getString(R.string.Address2), FormRowsLength.ADDRESS2)
            val rowCityLength = FormRowLengthCheck(address.city, getString(R.string.City), FormRowsLength.CITY)
            val rowZipLength = FormRowLengthCheck(address.zip, getString(R.string.Zip_Code), FormRowsLength.ZIP_CODE)

            val rowsLength = arrayOf(rowTelLength, rowTel2Length, rowMailLength, rowAddress1Length, rowAddress2Length, rowCityLength, rowZipLength)

            // Each check reports through a callback. When the callback has flagged the row by the
            // time the call returns, saving stops there and later rows are not checked.
            rowsLength.forEach {
                var error = false

                FormRowsLength.isLengthTooLongForAlvedor(requireContext(), it) {
                    if(it) {
                        error = true
                    }
                }

                if(error) { return }
            }
        }

        // Reached only after validation passes. A save started while one is in progress closes the
        // dialog instead of saving twice.
        if (performingAction) {
            dialog?.dismiss()
            return
        }

        performingAction = true

        //Save Account
        if(isMainAddress || defaultAddressesHasChanged) {
            saveAndPushAccount()
        }

        //Save Address
        if(!isMainAddress) {
            saveAndPushAddress()
        }
    }

    /**
     * For a main address the working address is merged into the account before the update. The
     * push always uses the prospects sync item, and its callback ignores the result, reloading
     * with the working address and closing the form either way.
     */
    private fun saveAndPushAccount() {
        if(isMainAddress) {
            account.setMainAddress(address)
        }

        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)

        //Save data
        AccountController.update(account)

        //Push data
        SyncOnDemandController.push(account.GUID, SyncItem.prospects) { _, _ ->
            dialog.dismissDialog()
            listener?.shouldReload(address)
            this.dialog?.dismiss()
        }
    }

    /**
     * Chooses update or create by mode, then pushes the address by its GUID.
     */
    private fun saveAndPushAddress() {
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)

        if (inEditMode) {
            AccountController.updateAddress(address)
        } else {
            AccountController.createAddress(account.GUID, address)
        }

        // On success, msg is used as the key to look up the stored address, which is passed to the
        // listener; a success without msg closes the form without notifying. On failure the
        // listener gets the working copy instead.
        SyncOnDemandController.push(address.GUID, SyncItem.addresses) { wasSuccess, msg ->
            if (wasSuccess) {
                if (msg != null) {
                    val addressDB = AddressRepository.find(msg)

                    listener?.shouldReload(addressDB!!)
                }

                dialog.dismissDialog()
                this@AccountAddressForm.dialog?.dismiss()
            } else {
                listener?.shouldReload(address)

                dialog.dismissDialog()
                this@AccountAddressForm.dialog?.dismiss()
            }
        }
    }

    /**
     * With no changes the dialog closes at once. Otherwise a confirm alert appears: Keep editing
     * only closes the alert, and Discard closes the whole form without saving.
     */
    private fun shouldDismiss() {
        if(!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Hey))
                setMessage(getString(R.string.discard_your_changes_and_quit_editing))

                cancelButton(getString(R.string.Keep_editing)) {}

                negativeButton(getString(R.string.Discard)) {
                    this@AccountAddressForm.dialog?.dismiss()
                }

                show()
            }
        }
    }

    /**
     * The strings are the row tags that link each row to its click and value handlers. They are
     * compared exactly, so they must stay unique, including letter case.
     */
    private enum class Tags(val value: String) {
        NAME("name"),
        DESCRI("descri"),
        TEL("tel"),
        MOBILE("mobile"),
        EMAIL("email"),
        ADDRESS1("Address1"),
        ADDRESS2("Address2"),
        CITY("City"),
        ZIP("zip"),
        COUNTRY("Country"),
        REGION("region"),
        LONGITUDE("Longitude"),
        LATITUDE("Latitude"),
        CURRENT_LOCATION("current_location"),
        DEFAULT_BILLING("default_billing"),
        DEFAULT_SHIPPING("default_shipping"),
        BILLING("billing"),
        SHIPPING("shipping"),
        VISITING("visiting"),
        DELETE_BUTTON("delete_button")
    }

    companion object {
        /**
         * A fixed name string for this form.
         */
        val TAG = "AccountAddressForm"
    }
}
