/*
 * Presents a dialog form for creating or editing a payment or shipping address of the current cart
 * order. onAttach prepares a working Address, either built from the passed address in edit mode or
 * a fresh one with a random code and the account's default country and region. setupForm turns
 * that address into rows in four sections. onValueChange and updateLatLon write each edit back
 * into the working address, and a country change also rebuilds the region choices. saveAddress
 * validates the address and sends it to CartController for the current order, optionally under
 * both address types, then notifies the listener and closes. Both setupForm and onValueChange read
 * `address`, which is only assigned when the coroutine launched in onAttach runs.
 */
package net.alvedor.repcamp.ui.cart.address.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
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
 * In edit mode a non-null addressPassed supplies the starting values, but edits go to a new
 * Address built from it rather than to addressPassed itself; addressType decides which order
 * address saveAddress replaces and which mirror switch is offered.
 */
class CartNewAddressForm constructor(
    var addressType: AddressType,
    var addressPassed: Address?,
    var inEditMode: Boolean = false,
    val listener: ShouldReload?,
    val pagerListener: FullScreenViewPagerListener?
) :
    FormBuilder() {

    /**
     * Called by saveAddress after the order address has been modified, so the owner can refresh
     * its cart display.
     */
    interface ShouldReload {
        fun shouldReloadCart()
    }

    /**
     * Row identifiers; onClickListener and onValueChange match on these strings, so every value
     * must stay distinct from the others.
     */
    private enum class Tags(val value: String) {
        NEW_ADDRESS("New_Addres"),
        DESCRIPTION("Description"),
        ADDRESS("Address"),
        ADDRESS2("Address2"),
        CITY("City"),
        ZIP("Zip"),
        COUNTRY("Country"),
        REGION("Region"),
        LONGITUDE("Longitude"),
        LATITUDE("Latitude"),
        CURRENT_LOCATION("Current_Location"),
        PHONE("Phone"),
        PHONE2("Phone2"),
        EMAIL("Email"),
        USE_AS_INVOICING_ADDRESS("paymentAddress"),
        USE_AS_SHIPPING_ADDRESS("actionAddress")
    }

    companion object {
        val TAG: String = "CartNewAddressForm"
    }

    /**
     * Working copy that every edit is written into; it stays null until the coroutine started in
     * onAttach assigns it.
     */
    private var address: Address? = null
    /**
     * Kept so that updateLatLon can refresh the coordinate rows after the form has been built.
     */
    private var latAddressRow: FormRow? = null
    private var lonAddressRow: FormRow? = null
    /**
     * Kept so that a country change can reset this row and replace its options.
     */
    private var regionRow: FormRow? = null
    /**
     * Set by any value change or location fill; shouldDismiss reads it to decide whether to ask
     * before closing.
     */
    private var somethingHasChanged = false
    /**
     * 1 while the mirror switch is on and 0 otherwise; at 1, saveAddress also stores the address
     * under the opposite type.
     */
    private var saveBothAddress = 0
    private var performingAction = false

    /**
     * The custom Dialog sends the back button through shouldDismiss, so unsaved edits trigger a
     * confirmation instead of closing directly.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The loading dialog stays visible until the working address has been prepared inside the
        // coroutine below.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        MainScope().launch {
            // Resets the flags on every attach, so a reused instance starts with no pending
            // changes.
            somethingHasChanged = false
            performingAction = false
            val safeAddress = addressPassed
            // Edit mode needs a non-null addressPassed; when it is null, a blank address is
            // created even though inEditMode is true.
            if (inEditMode && safeAddress != null) {
                address = Address(safeAddress)
            } else {
                address = Address()
                // New addresses get a random UUID as their code.
                address!!.code = UUID.randomUUID().toString()

                // Defaults are applied only when the account provides them; otherwise country and
                // region keep the values Address() starts with.
                AccountController.getDefaultCountry()?.let { defCountry ->
                    address!!.countryCode = defCountry.code
                    address!!.country = defCountry.name
                }

                AccountController.getDefaultRegion()?.let { defRegion ->
                    address!!.regionCode = defRegion.code
                    address!!.region = defRegion.name
                }
            }
            // The dismissal is queued as its own coroutine on the main scope, so it runs after the
            // address has been assigned.
            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar() {
        binding.toolbar.title =
            getString(if (inEditMode) R.string.Edit_address else R.string.New_address)
        // Navigation goes back in the pager when one is present and otherwise closes the dialog;
        // either way it skips the discard prompt that shouldDismiss gives.
        binding.toolbar.setNavigationOnClickListener {
            if (pagerListener != null) {
                pagerListener.goBack()
            } else {
                dialog?.dismiss()
            }
        }
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.setOnMenuItemClickListener {
            // Only the save item acts; every menu click is reported as handled by returning true.
            if (it?.itemId == R.id.save_btt) {
                saveAddress()
            }
            return@setOnMenuItemClickListener true
        }
    }


    /**
     * Builds a new FormManager on each call, with address, geolocation, contact and mirror-switch
     * sections, then renders it through createForm.
     */
    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        val sectionAddress = form.formSection(getString(R.string.New_address))

        val addressRow = FormRow(
            Tags.ADDRESS.value,
            FormRowTypes.plainText,
            getString(R.string.Street_Address)
        )
        // Existing values are prefilled only in edit mode; new addresses start with empty text
        // rows.
        if (inEditMode && address != null) {
            addressRow.rowValue = FormRowValueObject(null, address!!.address)
        }
        sectionAddress.addRow(addressRow)

        val address2Row = FormRow(
            Tags.ADDRESS2.value,
            FormRowTypes.plainText,
            getString(R.string.Address2)
        )
        if (inEditMode && address != null) {
            address2Row.rowValue = FormRowValueObject(null, address!!.address2)
        }
        sectionAddress.addRow(address2Row)

        val cityRow = FormRow(Tags.CITY.value, FormRowTypes.plainText, getString(R.string.City))
        if (inEditMode && address != null) {
            cityRow.rowValue = FormRowValueObject(null, address!!.city)
        }
        sectionAddress.addRow(cityRow)

        val zipRow = FormRow(Tags.ZIP.value, FormRowTypes.plainText, getString(R.string.Zip_Code))
        if (inEditMode && address != null) {
            zipRow.rowValue = FormRowValueObject(null, address!!.zip)
        }
        sectionAddress.addRow(zipRow)
        // Every country option pairs the Country object with a label joined from its code and name
        // by " | ", and onValueChange relies on that object.
        val countrySpinner = MasterController.getCountries()

        val countryArrayList = ArrayList<FormRowValueObject>()
        for (countryLoop in countrySpinner) {
            countryArrayList.add(
                FormRowValueObject(
                    countryLoop,
                    separateTextBy(countryLoop.code, countryLoop.name, " | ")
                )
            )
        }
        val countryRow = FormRow(
            Tags.COUNTRY.value,
            FormRowTypes.customSelector,
            getString(R.string.Country),
            spinnerArray = countryArrayList
        )
        // The preselected value carries the country code string, while the list entries carry
        // Country objects.
        if (inEditMode && address != null && address!!.countryCode.isNotEmpty()) {
            val countryCode = address!!.countryCode
            val countryCodeName = separateTextBy(countryCode, address!!.country, " | ")
            countryRow.rowValue = FormRowValueObject(countryCode, countryCodeName)
        }
        sectionAddress.addRow(countryRow)

        regionRow = FormRow(
            Tags.REGION.value,
            FormRowTypes.customSelector,
            getString(R.string.Region)
        )
        // Region options are loaded whenever the address already has a country code, including the
        // default country set for new addresses; without a code the row has no options until a
        // country is chosen.
        val safeAddress = address
        if (safeAddress != null) {
            if (safeAddress.countryCode.isNotEmpty()) {
                regionRow?.let {
                    val regionsList = MasterController.getRegions(safeAddress.countryCode)
                    val regionArrayList = ArrayList<FormRowValueObject>()
                    for (regionLoop in regionsList) {
                        regionArrayList.add(
                            FormRowValueObject(
                                regionLoop, separateTextBy(regionLoop.code, regionLoop.name, " | ")
                            )
                        )
                    }
                    it.spinnerArray = ArrayList<FormRowValueObject>(regionArrayList)
                }
            }
        }
        // A current region is shown only in edit mode, so a default region on a new address is
        // stored but not displayed.
        if (inEditMode && safeAddress != null && safeAddress.regionCode.isNotEmpty()) {
            regionRow?.let {
                val regionCode = safeAddress.regionCode
                val regionName = separateTextBy(regionCode, safeAddress.region, " | ")
                it.rowValue = FormRowValueObject(regionCode, regionName)
            }
        }
        sectionAddress.addRow(regionRow)

        form.addFormSection(sectionAddress)

        /* GEOLOCALIZATION SECTION */

        val sectionGeolocalization = form.formSection(getString(R.string.Geolocation))
        latAddressRow = FormRow(
            Tags.LATITUDE.value,
            FormRowTypes.numberWithDecimal,
            getString(R.string.Latitude)
        )
        // Coordinates are prefilled only when present, with the Double as value and its string
        // form as label.
        if (inEditMode && address != null && address!!.latitude != null) {
            latAddressRow?.let {
                val latitude = address!!.latitude
                val latitudeName = "${address!!.latitude}"
                it.rowValue = FormRowValueObject(latitude, latitudeName)
            }
        }
        sectionGeolocalization.addRow(latAddressRow)

        lonAddressRow = FormRow(
            Tags.LONGITUDE.value,
            FormRowTypes.numberWithDecimal,
            getString(R.string.Longitude)
        )
        if (inEditMode && address != null && address!!.longitude != null) {
            lonAddressRow?.let {
                val longitude = address!!.longitude
                val longitudeName = "${address!!.longitude}"
                it.rowValue = FormRowValueObject(longitude, longitudeName)
            }
        }
        sectionGeolocalization.addRow(lonAddressRow)

        val currentLocationRow = FormRow(
            Tags.CURRENT_LOCATION.value,
            FormRowTypes.button,
            getString(R.string.Current_Location)
        )
        sectionGeolocalization.addRow(currentLocationRow)

        form.addFormSection(sectionGeolocalization)

        /* CONTACT SECTION */

        val sectionContact = form.formSection(getString(R.string.Contact))
        val phoneRow = FormRow(Tags.PHONE.value, FormRowTypes.phone, getString(R.string.Phone))
        // Contact rows are prefilled in edit mode only.
        if (inEditMode) {
            phoneRow.rowValue = FormRowValueObject(null, address!!.tel1)
        }
        sectionContact.addRow(phoneRow)

        val phone2Row =
            FormRow(Tags.PHONE2.value, FormRowTypes.phone, getString(R.string.Phone_two))
        if (inEditMode) {
            phone2Row.rowValue = FormRowValueObject(null, address!!.tel2)
        }
        sectionContact.addRow(phone2Row)

        val emailRow = FormRow(Tags.EMAIL.value, FormRowTypes.email, getString(R.string.Email))
        if (inEditMode) {
            emailRow.rowValue = FormRowValueObject(null, address!!.email)
        }
        sectionContact.addRow(emailRow)

        form.addFormSection(sectionContact)

        // The final section holds a single switch offering the opposite type: a payment address
        // can also be used for shipping and vice versa; for any other addressType the section
        // stays empty.
        val sectionInvoicing = form.formSection(isTitleHidden = false)
        if (addressType == AddressType.payment) {
            sectionInvoicing.addRow(
                FormRow(
                    Tags.USE_AS_SHIPPING_ADDRESS.value,
                    FormRowTypes.switch,
                    getString(R.string.Use_as_shipping_address)
                )
            )
        } else if (addressType == AddressType.shipping) {
            sectionInvoicing.addRow(
                FormRow(
                    Tags.USE_AS_INVOICING_ADDRESS.value,
                    FormRowTypes.switch,
                    getString(R.string.Use_as_invoicing_address)
                )
            )
        }

        form.addFormSection(sectionInvoicing)

        // INIT CREATE FORM
        this.createForm()
    }


    /**
     * Clearing focus first lets a pending text edit reach onValueChange before the selector or
     * location request opens.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        when (row.tag) {
            Tags.COUNTRY.value, Tags.REGION.value -> {
                openCustomSelectorDialog(
                    title = row.title,
                    row = row,
                    type = null,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition
                )
            }
            Tags.CURRENT_LOCATION.value -> {
                // The working address is handed to FormBuilder's getLocation; updateLatLon is the
                // override that writes coordinates into the rows.
                getLocation(address)
            }
        }
    }


    /**
     * Copies each edited row value into the working address by tag; the change flag is set even
     * when newValue is null, but null values themselves are ignored, so no field is cleared
     * through here.
     */
    override fun onValueChange(
        row: FormRow,
        newValue: Any?,
        rowPosition: Int,
        sectionPosition: Int
    ) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        if (newValue != null) {
            when (row.tag) {
                Tags.DESCRIPTION.value -> {
                    address?.description = newValue as? String ?: ""
                }
                Tags.ADDRESS.value -> {
                    address?.address = newValue as? String ?: ""
                }
                Tags.ADDRESS2.value -> {
                    address?.address2 = newValue as? String ?: ""
                }
                Tags.CITY.value -> {
                    address?.city = newValue as? String ?: ""
                }
                Tags.ZIP.value -> {
                    address?.zip = newValue as? String ?: ""
                }
                Tags.LATITUDE.value -> {
                    address?.latitude = (newValue as? String)?.toDoubleOrNull()
                }
                Tags.LONGITUDE.value -> {
                    address?.longitude = (newValue as? String)?.toDoubleOrNull()
                }
                // Only a selected Country object is acted on; any other value type leaves the
                // address unchanged.
                Tags.COUNTRY.value -> {
                    (newValue as? FormRowValueObject)?.let {
                        (it.value as? Country)?.let { country ->
                            address?.country = country.name
                            address?.countryCode = country.code
                            reloadRow(row, newValue as? FormRowValueObject)
                            // The region name and code are both cleared. The
                            // region row is then reset with no value and given the new country's
                            // regions.
                            address?.regionCode = ""
                            address?.region = ""
                            // Region choices are rebuilt from the newly chosen country's code,
                            // each labelled with code and name joined by " | ".
                            val regionsArray = MasterController.getRegions(country.code)
                            val regionArrayList = ArrayList<FormRowValueObject>()
                            for (regionLoop in regionsArray) {
                                regionArrayList.add(
                                    FormRowValueObject(
                                        regionLoop,
                                        separateTextBy(regionLoop.code, regionLoop.name, " | ")
                                    )
                                )
                            }
                            reloadRow(
                                regionRow,
                                null,
                                spinnerArray = ArrayList<FormRowValueObject>(regionArrayList)
                            )
                        }
                    }
                }
                // Stores the chosen Region's name and code and shows the selection in the region
                // row.
                Tags.REGION.value -> {
                    (newValue as? FormRowValueObject)?.let {
                        (it.value as? Region)?.let { region ->
                            address?.region = region.name
                            address?.regionCode = region.code
                            reloadRow(
                                regionRow,
                                newValue as? FormRowValueObject
                            )
                        }
                    }
                }
                Tags.PHONE.value -> {
                    address?.tel1 = newValue as? String ?: ""
                }
                Tags.PHONE2.value -> {
                    address?.tel2 = newValue as? String ?: ""
                }
                Tags.EMAIL.value -> {
                    address?.email = newValue as? String ?: ""
                }
                // Both switch tags share saveBothAddress; only one of them ever appears, depending
                // on addressType.
                Tags.USE_AS_SHIPPING_ADDRESS.value -> {
                    saveBothAddress = if (newValue as? Boolean == true) 1 else 0
                }
                Tags.USE_AS_INVOICING_ADDRESS.value -> {
                    saveBothAddress = if (newValue as? Boolean == true) 1 else 0
                }
            }
        }
    }

    /**
     * Marks the form as changed and stores the coordinates, then refreshes both rows with the
     * Double as value and its text as label, for example 40.4168 shown as "40.4168".
     */
    override fun updateLatLon(addressPassed: Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)
        somethingHasChanged = true
        this.address?.latitude = latitude
        this.address?.longitude = longitude
        reloadRow(
            latAddressRow,
            FormRowValueObject(latitude, latitude.toString())
        )
        reloadRow(
            lonAddressRow,
            FormRowValueObject(longitude, longitude.toString())
        )
    }


    /**
     * Checks run in order, and the first failure shows an error toast and returns without saving
     * anything.
     */
    private fun saveAddress() {
        // CHECK ADDRESS
        if (address != null && address!!.address.length == 0) {
            val errorMessage = getString(R.string.address_cant_be_empty)
            CustomToast.make(requireContext(), errorMessage, isError = true)
            return
        }

        // CHECK LATITUDE
        address?.latitude?.let {
            if (!GeneralUtils.isLatitudeFormatCorrect(it)) {
                val errorMessage = getString(R.string.Latitude_wrong_format)
                CustomToast.make(requireContext(), errorMessage, isError = true)
                return
            }
        }

        // CHECK LONGITUDE
        address?.longitude?.let {
            if (!GeneralUtils.isLongitudeFormatCorrect(it)) {
                val errorMessage = getString(R.string.Longitude_wrong_format)
                CustomToast.make(requireContext(), errorMessage, isError = true)
                return
            }
        }

        // CHECK FIELD LENGTHS
        if (UserSettings.integrationType() == IntegrationType.alvedor) {
            address?.let {
                val checks = arrayListOf(
                    FormRowLengthCheck(it.tel1, getString(R.string.Telephone), FormRowsLength.ACCOUNT_TELEFON),
                    FormRowLengthCheck(it.tel2, getString(R.string.Telephone_2), FormRowsLength.ACCOUNT_TELEFON),
                    FormRowLengthCheck(it.email, getString(R.string.Email), FormRowsLength.ACCOUNT_EMAIL),
                    FormRowLengthCheck(it.address, getString(R.string.Address), FormRowsLength.ADDRESS1),
                    FormRowLengthCheck(it.address2, getString(R.string.Address2), FormRowsLength.ADDRESS2),
                    FormRowLengthCheck(it.city, getString(R.string.City), FormRowsLength.CITY),
                    FormRowLengthCheck(it.zip, getString(R.string.Zip_Code), FormRowsLength.ZIP_CODE),
                )
                // error is read right after isLengthTooLongForAlvedor returns, so only a result
                // reported through the callback before that return stops the save; the loop stops
                // at the first field reported too long.
                for (check in checks) {
                    var error = false
                    FormRowsLength.isLengthTooLongForAlvedor(requireContext(), check) {
                        if (it) {
                            error = true
                        }
                    }
                    if (error) {
                        return
                    }
                }
            }
        }

        // The address replaces the order address of addressType for the order whose ID
        // CartController currently holds.
        val cartController = CartController.sharedInstance()
        val orderId = CartController.sharedInstance().currentOrderID

        cartController.modifyOrderAddress(orderId, address!!, addressType)

        // With the mirror switch on, the same address is also written under the opposite type, so
        // a payment address becomes the shipping address too, and the reverse.
        if (saveBothAddress == 1) {
            if (addressType == AddressType.payment) {
                CartController.sharedInstance().modifyOrderAddress(
                    CartController.sharedInstance().currentOrderID,
                    address!!,
                    AddressType.shipping
                )
            } else if (addressType == AddressType.shipping) {
                CartController.sharedInstance().modifyOrderAddress(
                    CartController.sharedInstance().currentOrderID,
                    address!!,
                    AddressType.payment
                )
            }
        }

        // The listener is told to reload before the dialog closes.
        listener?.shouldReloadCart()

        dialog?.dismiss()
    }


    /**
     * With no recorded change it closes at once; otherwise it asks, where Keep editing does
     * nothing and Discard closes, dropping the working address because nothing has been sent to
     * CartController.
     */
    private fun shouldDismiss() {
        if (!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            val customAlertDialog = CustomAlertDialog(requireContext())
            customAlertDialog.setTitle(getString(R.string.Hey))
            customAlertDialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            customAlertDialog.cancelButton(getString(R.string.Keep_editing)) {}
            customAlertDialog.negativeButton(getString(R.string.Discard)) {
                dialog?.dismiss()
            }
            customAlertDialog.show()
        }
    }
}
