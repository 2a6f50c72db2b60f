/*
 * Shows a dialog form that creates a new address or edits an existing one for the current work
 * order bulletin, then writes it through WorkOrderController. onAttach prepares the working
 * Address, setupForm builds the rows from it, and each edit reaches onValueChange, which writes it
 * back into that Address and marks the form as changed. saveAddress checks the street and the
 * coordinates, writes the address for its type (and for a second type when the mirror switch is
 * on), notifies the listener and closes. The back button and the toolbar arrow go through
 * shouldDismiss, which asks for confirmation only after something changed.
 */
package net.alvedor.repcamp.ui.workOrder.addresses

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import java.util.UUID

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * addressType decides which bulletin address is written and which mirror switch is shown;
 * addressPassed is read only when inEditMode is true. listener is told to reload after a save, and
 * a non-null pagerListener changes what the toolbar arrow does.
 */
class WorkOrderNewAddressForm(var addressType: AddressType, var addressPassed: Address?, var inEditMode: Boolean = false,val listener: ShouldReload?,val pagerListener: FullScreenViewPagerListener?): FormBuilder() {

    /**
     * Called once at the end of a successful saveAddress, just before the dialog closes, so the
     * caller can refresh its work order.
     */
    interface ShouldReload{
        fun shouldReloadWorkOrder()
    }

    companion object{
        val TAG: String = "WorkOrderNewAddressForm"
    }

    /**
     * The value strings are the row tags that onClickListener and onValueChange match against to
     * route each event to its field.
     */
    private enum class Tags(val value: String){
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

    /**
     * Working address that the rows edit and saveAddress writes. It stays null until the coroutine
     * started in onAttach runs.
     */
    private var address: Address? = null
    private var regionRow: FormRow? = null
    /**
     * Set to 1 while the mirror switch is on and to 0 otherwise; saveAddress writes the second
     * address type only when it is 1.
     */
    private var saveBothAddress: Int = 0
    /**
     * Set by every value change and location update; shouldDismiss reads it to decide between
     * closing at once and asking first.
     */
    private var somethingHasChanged = false
    /**
     * The coordinate rows are kept so updateLatLon can reload them with the located values.
     */
    private var latAddressRow: FormRow? = null
    private var lonAddressRow: FormRow? = null
    private var performingAction = false


    /****************************************
     ************** Life cycle **************
     *****************************************/
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog  = object: Dialog(requireContext(), theme) {
        // The system back button goes through the unsaved-changes check instead of closing the
        // dialog at once.
        override fun onBackPressed() {
            shouldDismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A loading dialog stays up until the address has been prepared below.
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)

        MainScope().launch {
            somethingHasChanged = false
            performingAction = false

            // In edit mode the working address is built from addressPassed, so edits are written
            // to that new object until save. A new address gets a random UUID code, plus the
            // account's default country and region when AccountController returns them.
            if (inEditMode && addressPassed != null){
                address = Address(addressPassed!!)

            }else{
                address = Address()
                address?.code = UUID.randomUUID().toString()
                AccountController.getDefaultCountry()?.let {
                    address?.countryCode = it.code
                    address?.country = it.name
                }
                AccountController.getDefaultRegion()?.let {
                    address?.regionCode = it.code
                    address?.region = it.name
                }
            }

            // The nested launch queues the dismissal as a later main-thread task, so it runs after
            // the address has been set.
            MainScope().launch {
                dialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setToolbar()

    }


    private fun setToolbar() {
        // The title follows the mode, for example "Edit address" when inEditMode is true.
        this.binding.toolbar.title = getString(if (inEditMode) R.string.Edit_address else R.string.New_address)
        this.binding.toolbar.setNavigationOnClickListener {

            // Inside a pager the toolbar's back arrow returns to the previous page instead of
            // closing the dialog. Outside a pager it goes through the unsaved-changes check.
            pagerListener?.goBack() ?: run {
                shouldDismiss()
            }
        }

        this.binding.toolbar.inflateMenu(R.menu.form_menu)
        // Only the save item does something, but every item click returns true, so it is reported
        // as handled.
        this.binding.toolbar.setOnMenuItemClickListener { item ->
            when(item?.itemId){
                R.id.save_btt -> {
                    this.saveAddress()
                }
            }
            true
        }
    }

    /***************************************
     *********** Override Methods **********
     ****************************************/

    override fun setupForm() {
        super.setupForm()

        // A new FormManager is created on each call, so any earlier sections are replaced. Rows
        // are prefilled only in edit mode, and the contact rows below use address!!, so address
        // must already be set by this point.
        this.form = FormManager()
        val addressSection = this.form.formSection(title = getString(R.string.New_address))
        var row = FormRow(Tags.ADDRESS.value, FormRowTypes.plainText, getString(R.string.Street_Address))
        if (inEditMode) {
            address?.let { addr ->
                row.rowValue = FormRowValueObject(null, addr.address)
            }
        }
        addressSection.addRow(row)
        row = FormRow(Tags.ADDRESS2.value, FormRowTypes.plainText, getString(R.string.Address2))
        if (inEditMode) {
            address?.let { addr ->
                row.rowValue = FormRowValueObject(null, addr.address2)
            }
        }
        addressSection.addRow(row)
        row = FormRow(Tags.CITY.value, FormRowTypes.plainText, getString(R.string.City))
        if (inEditMode) {
            address?.let { addr ->
                row.rowValue = FormRowValueObject(null, addr.city)
            }
        }
        addressSection.addRow(row)
        row = FormRow(Tags.ZIP.value, FormRowTypes.plainText, getString(R.string.Zip_Code))
        if (this.inEditMode) {
            this.address?.let { addr ->
                row.rowValue = FormRowValueObject(null, addr.zip)
            }
        }
        addressSection.addRow(row)

        // Every selector option holds a Country object, and its text is "code | name" built with
        // the " | " separator. The prefilled value in edit mode holds only the code string and the
        // same text.
        val countries = MasterController.getCountries()
        var spinnerValues = ArrayList(countries.map{ FormRowValueObject(value = it, displayText = separateTextBy(it.code, it.name, " | ")) })
        row = FormRow(tag = Tags.COUNTRY.value, type = FormRowTypes.customSelector, title = getString(R.string.Country), spinnerArray = spinnerValues)
        if(this.inEditMode) {
            this.address?.let { addr ->
                if (addr.countryCode.isNotEmpty()) {
                    val code = addr.countryCode
                    val text = separateTextBy(code, addr.country, " | ")
                    row.rowValue = FormRowValueObject(code, text)
                }
            }
        }
        addressSection.addRow(row)

        // The region options are loaded whenever the address has a country code, in new mode too,
        // so a default country from onAttach gives a region list at once. With an empty country
        // code the region row has no options.
        row = FormRow(Tags.REGION.value, FormRowTypes.customSelector, getString(R.string.Region))
        regionRow = row
        address?.let { addr ->
            if (addr.countryCode.isNotEmpty()) {
                regionRow?.let { row ->
                    val regions = MasterController.getRegions(addr.countryCode)
                    row.spinnerArray = ArrayList(regions.map {
                        FormRowValueObject(it, separateTextBy(it.code, it.name, " | "))
                    })
                }
            }
        }
        if(this.inEditMode) {
            this.address?.let { addr ->
                if (addr.regionCode.isNotEmpty()) {
                    regionRow?.let { row ->
                        val code = addr.regionCode
                        val text = separateTextBy(code, addr.region, " | ")
                        row.rowValue = FormRowValueObject(code, text)
                    }
                }
            }
        }
        addressSection.addRow(row)
        this.form.addFormSection(addressSection)

        /***************
         * GPS SECTION *
         ***************/
        val section = this.form.formSection(title = getString(R.string.Geolocation))

        // A coordinate is prefilled only when it is non-null, with the Double as the value and its
        // string form as the text.
        row = FormRow(Tags.LATITUDE.value, FormRowTypes.numberWithDecimal, getString(R.string.Latitude))
        latAddressRow = row
        if(inEditMode) {
            this.address?.let { addr ->
                if (addr.latitude != null) {
                    latAddressRow?.let { r ->
                        val latitude = addr.latitude
                        val text = "${addr.latitude}"
                        r.rowValue = FormRowValueObject(latitude, text)
                    }
                }
            }
        }
        section.addRow(row)

        row = FormRow(Tags.LONGITUDE.value, FormRowTypes.numberWithDecimal, getString(R.string.Longitude))
        lonAddressRow = row
        if(inEditMode) {
            this.address?.let { addr ->
                if (addr.longitude != null) {
                    lonAddressRow?.let { r ->
                        val longitude = addr.longitude
                        val text = "${addr.longitude}"
                        r.rowValue = FormRowValueObject(longitude, text)
                    }
                }
            }
        }
        section.addRow(row)
        section.addRow(FormRow(Tags.CURRENT_LOCATION.value, FormRowTypes.button, getString(R.string.Current_Location)))

        this.form.addFormSection(section)

        /********************
         * Contact SECTION *
         ********************/
        var contactSection = this.form.formSection(title = getString(R.string.Contact))
        // Contact rows are plain text prefilled from tel1, tel2 and email in edit mode.
        row = FormRow(Tags.PHONE.value, FormRowTypes.phone, getString(R.string.Phone))
        if(inEditMode){
            row.rowValue = FormRowValueObject(null, this.address!!.tel1)
        }
        contactSection.addRow(row)
        row = FormRow(Tags.PHONE2.value, FormRowTypes.phone, getString(R.string.Phone_two))
        if(inEditMode){
            row.rowValue = FormRowValueObject(null, this.address!!.tel2)
        }
        contactSection.addRow(row)
        row = FormRow(Tags.EMAIL.value, FormRowTypes.email, getString(R.string.Email))
        if(inEditMode){
            row.rowValue = FormRowValueObject(null, this.address!!.email)
        }
        contactSection.addRow(row)

        this.form.addFormSection(contactSection)

        /******************************
         * Use as both address switch *
         ******************************/
        val switchBothAddress = this.form.formSection(isTitleHidden = true)
        // A payment address offers a switch to also use it as the shipping address, and a shipping
        // address offers one for invoicing. For any other type the untitled section is added with
        // no rows.
        if (this.addressType == AddressType.payment) {
            row = FormRow(Tags.USE_AS_SHIPPING_ADDRESS.value, FormRowTypes.switch, getString(R.string.Use_as_shipping_address))
            switchBothAddress.addRow(row)
        } else if (this.addressType == AddressType.shipping) {
            row = FormRow(Tags.USE_AS_INVOICING_ADDRESS.value, FormRowTypes.switch, getString(R.string.Use_as_invoicing_address))
            switchBothAddress.addRow(row)
        }

        this.form.addFormSection(switchBothAddress)
        // Called only after all four sections have been added.
        this.createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        // Focus is cleared before a selector opens or location is requested.
        this.clearFocus()

        val tag = row.tag
        when(tag){
            // Country and region both open the custom selector, titled with the row's title. The
            // chosen value comes back through onValueChange.
            Tags.COUNTRY.value, Tags.REGION.value -> {
                this.openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }

            Tags.CURRENT_LOCATION.value -> {
                // The location request is given the working address; updateLatLon writes
                // coordinates into that address and its rows.
                this.getLocation(address = this.address)
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        // The change flag is set even when newValue is null, although a null value then leaves
        // every field unchanged.
        this.somethingHasChanged = true
        newValue?.let { value ->
            when(row.tag){
                Tags.DESCRIPTION.value -> {
                    // A text value that is not a String is stored as an empty string.
                    this.address?.description = value as? String ?: ""
                }

                Tags.ADDRESS.value -> {
                    this.address?.address = value as? String ?: ""
                }

                Tags.ADDRESS2.value -> {
                    this.address?.address2 = value as? String ?: ""
                }

                Tags.CITY.value -> {
                    this.address?.city = value as? String ?: ""
                }

                Tags.ZIP.value -> {
                    this.address?.zip = value as? String ?: ""
                }

                Tags.LATITUDE.value -> {
                    // Typed coordinates are parsed leniently: "41.5" becomes 41.5, while "abc" or
                    // an empty string becomes null, so saveAddress skips the format check for it.
                    this.address?.latitude = (value as? String)?.toDoubleOrNull()
                }

                Tags.LONGITUDE.value -> {
                    this.address?.longitude = (value as? String)?.toDoubleOrNull()
                }

                // Selector values are FormRowValueObject wrappers around a Country; any other
                // value is ignored.
                Tags.COUNTRY.value -> {
                    val country = (value as? FormRowValueObject)?.value as? Country
                    country?.let { country ->
                        this.address?.country = country.name
                        this.address?.countryCode = country.code

                        // Changing the country clears the region and reloads the region row
                        // with the new country's regions and no selection. This stops a region
                        // from the old country from being saved with the new one.
                        reloadRow(row = row, value = value as? FormRowValueObject)

                        // Example: switching from a country with region "B" to another country
                        // leaves regionCode "" and region "". The region row is reloaded with the
                        // new country's list and no selection.
                        this.address?.regionCode = ""
                        this.address?.region = ""
                        val regions = MasterController.getRegions(country.code)
                        val regionValues = ArrayList(regions.map { FormRowValueObject(value = it, displayText = separateTextBy(it.code, it.name, " | ")) })
                        reloadRow(row = this.regionRow, value = null, spinnerArray = regionValues)
                    }
                }

                Tags.REGION.value -> {
                    // Only a Region inside the selector value is accepted; the region row is
                    // reloaded to show the pick.
                    val region = (value as? FormRowValueObject)?.value as? Region
                    region?.let { region ->
                        this.address?.region = region.name
                        this.address?.regionCode = region.code
                        reloadRow(row = this.regionRow, value = value as? FormRowValueObject)
                    }
                }

                Tags.PHONE.value -> {
                    this.address?.tel1 = value as? String ?: ""
                }

                Tags.PHONE2.value -> {
                    this.address?.tel2 = value as? String ?: ""
                }

                Tags.EMAIL.value -> {
                    this.address?.email = value as? String ?: ""
                }

                Tags.USE_AS_SHIPPING_ADDRESS.value -> {
                    // Both switches write the same flag. setupForm adds at most one of them, so
                    // the flag always reflects the switch that is shown.
                    this.saveBothAddress = if(value as? Boolean == true) 1 else 0
                }

                Tags.USE_AS_INVOICING_ADDRESS.value -> {
                    this.saveBothAddress = if(value as? Boolean == true) 1 else 0
                }
            }
        }
    }

    /**
     * Stores both coordinates and reloads their rows with the Double as the value and its text.
     * For example, 41.38 is shown as "41.38".
     */
    override fun updateLatLon(addressPassed: Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)

        this.somethingHasChanged = true

        this.address?.latitude = latitude
        this.address?.longitude = longitude
        reloadRow(row = latAddressRow, value = FormRowValueObject(latitude, "$latitude"))
        reloadRow(row = lonAddressRow, value = FormRowValueObject(longitude, "$longitude"))
    }

    /*************************************
     * Insert address in current bulletin *
     **************************************/
    private fun saveAddress() {
        // The checks run in order: empty street first, then latitude, then longitude. Only the
        // first failure shows a toast, and nothing is saved. A coordinate is checked only when it
        // is set.
        this.address?.let { addr ->
            if (addr.address.isEmpty()) {
                CustomToast.make(requireContext(), getString(R.string.address_cant_be_empty), isError = true)
                return
            } else if (addr.latitude != null && !GeneralUtils.isLatitudeFormatCorrect(addr.latitude)) {
                CustomToast.make(requireContext(), getString(R.string.Latitude_wrong_format), isError = true)
                return
            } else if (addr.longitude != null && !GeneralUtils.isLongitudeFormatCorrect(addr.longitude)) {
                CustomToast.make(requireContext(), getString(R.string.Longitude_wrong_format), isError = true)
                return
            }
        }

        // The address is always written under addressType for the current bulletin.
        WorkOrderController.sharedInstance().modifyBulletinAddress(WorkOrderController.sharedInstance().currentBulletinID, this.address!!, addressType)
        // When the mirror switch is on, a payment address is also written as AddressType.action
        // and a shipping address as AddressType.payment.
        if (this.saveBothAddress == 1) {
            if (this.addressType == AddressType.payment) {
                WorkOrderController.sharedInstance().modifyBulletinAddress(WorkOrderController.sharedInstance().currentBulletinID, this.address!!, AddressType.action)
            } else if (this.addressType == AddressType.shipping) {
                WorkOrderController.sharedInstance().modifyBulletinAddress(WorkOrderController.sharedInstance().currentBulletinID, this.address!!, AddressType.payment)
            }
        }
        // The listener is notified before the dialog closes. The writes above do not report
        // success or failure here.
        this.listener?.shouldReloadWorkOrder()

        this.dialog?.dismiss()
    }

    private fun shouldDismiss() {
        // With no change the dialog closes at once. Otherwise a prompt offers Keep editing, which
        // does nothing, or Discard, which closes without saving.
        if (!this.somethingHasChanged) {
            this.dialog?.dismiss()
        } else {
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            dialog.cancelButton(getString(R.string.Keep_editing)){}
            dialog.negativeButton(getString(R.string.Discard)){
                this.dialog?.dismiss()
            }
            dialog.show()
        }
    }

}
