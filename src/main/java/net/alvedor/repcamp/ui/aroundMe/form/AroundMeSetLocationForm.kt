/*
 * Shows a form with two ways to pick a location: the user's current position, or coordinates
 * looked up from a typed address. setupForm builds the form. Typing in the address row updates
 * customAddressName through onValueChange. Button taps arrive in onClickListener, which routes
 * them by row tag. A successful choice closes the dialog first and then reports to listener, with
 * null passed for the current-location choice.
 */
package net.alvedor.repcamp.ui.aroundMe.form

import android.app.Dialog
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.aroundMe.map.AroundItemAddress
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import java.io.IOException
import java.util.Locale

/**
 * customAddressName seeds the address row. listener may be null; choices then still close the
 * dialog but are reported nowhere.
 */
class AroundMeSetLocationForm(
    customAddressName: String,
    val listener: AroundMeLocationInterface?
) : FormBuilder() {

    //
    // Variables
    //

    private var somethingHasChanged = false
    /**
     * Holds the latest typed address and is read when the address button is tapped, so a blank
     * value shows the empty-address alert instead of geocoding.
     */
    var customAddressName = customAddressName

    /**
     * String tags attached to rows in setupForm and matched in onClickListener and onValueChange;
     * the values must stay distinct so each tap routes to exactly one action.
     */
    private enum class Tags(val value: String) {
        MY_LOCATION_BUTTON ("my_location_button"),
        CUSTOM_ADDRESS ("custom_address"),
        SET_CUSTOM_ADDRESS_BUTTON ("set_custom_address_button")
    }

    /**
     * Receives the chosen location: null for the current-location button, otherwise the typed
     * address with its geocoded latitude and longitude.
     */
    interface AroundMeLocationInterface {
        fun setCurrentLocation(customAddress: AroundItemAddress?)
    }

    //
    // Object
    //

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press only dismisses the fragment's dialog, so backing out reports nothing to
        // listener.
        return object : Dialog(
            requireContext(),
            theme
        ) {
            override fun onBackPressed() {
                dialog?.dismiss()
            }
        }
    }

    //
    // Lifecycle
    //

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    //
    // UI functions
    //

    private fun setToolbar() {
        binding.toolbar.title = getString(R.string.Set_location)
        binding.toolbar.inflateMenu(R.menu.empty_toolbar)
    }

    /**
     * Replaces form with a fresh FormManager after the superclass setup, adds the two sections in
     * display order, and calls createForm only once both are in place.
     */
    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        //////// MY LOCATION
        val myLoactionSection = form.formSection(
            title = getString(R.string.You_can_use_your_current_location).uppercase(Locale.ROOT)
        )

        myLoactionSection.addRow(FormRow(
            tag = Tags.MY_LOCATION_BUTTON.value,
            type = FormRowTypes.button,
            getString(R.string.Set_with_my_current_location)
        ))

        form.addFormSection(myLoactionSection)
        //////// CUSTOM ADDRESS
        val customAddressSection = form.formSection(
            title = getString(R.string.Or_use_the_location_obtained_from_an_address),
            footerInfo = getString(R.string.The_more_detailed_the_address_the_more_accurate_the_location_we_get)
        )

        customAddressSection.addRow(FormRow(
            tag = Tags.CUSTOM_ADDRESS.value,
            type = FormRowTypes.plainText,
            getString(R.string.Address)
        ).apply {
            // An empty name leaves the row without a value.
            if (customAddressName.isNotEmpty())
                rowValue = FormRowValueObject(value = customAddressName)
        })

        customAddressSection.addRow(FormRow(
            tag = Tags.SET_CUSTOM_ADDRESS_BUTTON.value,
            type = FormRowTypes.button,
            getString(R.string.Set_with_address_location)
        ))

        form.addFormSection(customAddressSection)
        createForm()
    }

    /**
     * Taps on any other row, such as the address field itself, match no branch and do nothing
     * beyond clearing focus.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        clearFocus()

        when (row.tag) {
            Tags.MY_LOCATION_BUTTON.value -> setWithCurrentLocation()
            Tags.SET_CUSTOM_ADDRESS_BUTTON.value -> setWithCustomLocation()
        }

    }

    //
    // Functions
    //

    private fun setWithCurrentLocation() {
        // Dismissing before the callback means listener runs with the dialog already closing.
        dialog?.dismiss()
        listener?.setCurrentLocation(null)
    }

    /**
     * Geocodes the current customAddressName on the calling thread. Only a match with coordinates
     * closes the dialog; an empty address, no match or a failed lookup keeps it open with an
     * alert.
     */
    private fun setWithCustomLocation() {
        if (customAddressName.isNotEmpty()) {
            // Asks the geocoder for at most one match and waits for its answer; a null or empty
            // result, or a lookup that fails (no network or service), shows the "no valid
            // coordinates" alert instead of closing.
            val geocodeMatches = try { Geocoder(requireContext()).getFromLocationName(customAddressName, 1) } catch (e: IOException) { null }

            when {
                customAddressName.isEmpty() -> GeneralUtils.showAlertDialog(
                    requireContext(),
                    getString(R.string.Oops),
                    getString(R.string.Cant_geolocate_with_an_empty_address)
                )
                geocodeMatches.isNullOrEmpty() -> GeneralUtils.showAlertDialog(
                    requireContext(),
                    getString(R.string.Oops),
                    getString(R.string.no_valid_coordenates_found)
                )
                else -> {
                    // Only one match was requested, so the first is the one used. The typed text,
                    // not a name from the geocoder, becomes the address name.
                    val geocodeMatch = geocodeMatches.first()
                    dialog?.dismiss()
                    listener?.setCurrentLocation(AroundItemAddress(
                        customAddressName,
                        geocodeMatch.latitude,
                        geocodeMatch.longitude
                    ))
                }
            }
        } else GeneralUtils.showAlertDialog(
            requireContext(),
            getString(R.string.Oops),
            getString(R.string.Cant_geolocate_with_an_empty_address)
        )
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        when (row.tag) {
            Tags.CUSTOM_ADDRESS.value -> {
                // A null value leaves the stored address unchanged, while a non-String value
                // resets it to empty; for example, 12 becomes "" and the next address tap shows
                // the empty-address alert.
                newValue?.let { customAddressName = it as? String ?: ""}
            }
        }
    }

    //
    // Companion
    //

    companion object {
        val TAG = "AroundMeSetLocationForm"
    }
}
