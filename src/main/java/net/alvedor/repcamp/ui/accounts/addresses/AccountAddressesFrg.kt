/*
 * Shows an account's addresses as a list and, depending on device type and orientation, a map
 * beside it or on its own screen. Tapping an address that has coordinates focuses the map on it;
 * without coordinates, a dialog offers to open a maps app or to geolocate the address. Geolocation
 * comes either from geocoding the address text on a background thread or from the device's last
 * known GPS or network fix, after a fine-location permission check. Each result is saved through
 * AccountController, pushed with SyncOnDemandController, and then the list and map are rebuilt. An
 * address whose GUID is "?" writes its coordinates onto the account and notifies the delegate
 * instead of updating itself.
 */
package net.alvedor.repcamp.ui.accounts.addresses

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import java.io.IOException
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.HTTPMethod
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.databinding.AccountAddressesFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.ui.accounts.addresses.adapter.AccountAddressActionType
import net.alvedor.repcamp.ui.accounts.addresses.adapter.AccountAddressAdapter
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * Takes the account and an optional delegate through its constructor, and serves as its own menu
 * provider, adapter action handler, address-form reload listener and list item-click handler.
 */
class AccountAddressesFrg(
    val account: Account,
    val delegate: ShouldReloadDetail?
) : Fragment(),
    MenuProvider,
    AccountAddressAdapter.AccountAddressAction,
    AccountAddressForm.ReloadAddresses,
    OnItemClickEvents {

    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through binding?. so
     * calls that arrive after the view is gone do nothing.
     */
    private var _binding: AccountAddressesFragmentBinding? = null
    private val binding get() = _binding

    private lateinit var adapter: AccountAddressAdapter
    /**
     * Positions from list clicks index into this list. It is loaded in onCreate and reloaded only
     * by setMap; loadData fetches its own copy for the adapter.
     */
    private var addresses: ArrayList<Address> = ArrayList()
    /**
     * Set only when a permission request has to be made, so the launcher callback can resume with
     * the same address; it is never cleared.
     */
    private var pendingLocationAddress: Address? = null

    /**
     * Registered while the fragment is constructed, because activity-result launchers must be
     * registered before the fragment is created.
     */
    private val requestLocationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // The retry uses the address that was pending when permission was requested.
                requestOrSetCurrentLocation(pendingLocationAddress)
            } else {
                // On denial, nothing is retried; the user is pointed to changing the permission by
                // hand.
                GeneralUtils.permitManuallyDialog(
                    requireContext(),
                    getString(R.string.Location_denied_go_change_it)
                )
            }
        }

    /**
     * Locks the navigation drawer while this screen is visible; onStop unlocks it again.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).lockDrawer()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field is filled before any view exists, so showAddressesSection can hand it to the
        // map fragment in onViewCreated.
        addresses = AccountController.getAccountAddresses(account.GUID, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        _binding = AccountAddressesFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // fab is nullable in the binding, so the add button is wired only when the inflated layout
        // contains it.
        binding?.apply {
            // Add Fab
            fab?.setOnClickListenerWithDebounce {
                // A new blank Address with false opens the form for creation; the edit action
                // passes an existing address with true. The fragment is the listener, so saving
                // calls shouldReload.
                AccountAddressForm(
                    account,
                    Address(),
                    false,
                    listener = this@AccountAddressesFrg
                ).show(
                    parentFragmentManager.beginTransaction(),
                    AccountAddressForm.TAG
                )
            }

        }

        // Lay out list and map for the current orientation
        showAddressesSection(resources.configuration.orientation)

        // Init menu
        requireActivity().addMenuProvider(
            this, viewLifecycleOwner, Lifecycle.State.RESUMED
        )

        // Load initial data
        loadData()
    }

    /**
     * Turns the toolbar's menu button into a back button and inflates an empty menu, so this
     * screen adds no toolbar items.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.empty_toolbar, menu)

    }

    /**
     * Returns false so no menu item is consumed here.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    /**
     * Builds a new adapter from a fresh address query on every call, replacing the old one; this
     * is how the list reflects saved coordinates. The fragment is passed as both the action and
     * the item-click callback.
     */
    private fun loadData() {

        // Init list adapter
        adapter = AccountAddressAdapter(
            requireContext(),
            AccountController.getAccountAddresses(account.GUID, true),
            this, this
        )
        binding?.addressesList?.adapter = adapter


    }

    /**
     * With both coordinates present, the map is focused on the tapped address; otherwise the user
     * picks between opening a maps app and geolocating.
     */
    override fun onItemClickListener(view: View, position: Int) {
        if (addresses[position].latitude != null && addresses[position].longitude != null) {
            setMap(addresses[position])
        } else {
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Oops))
                setMessage(getString(R.string.Address_with_no_location))

                cancelButton(getString(R.string.Cancel)) {}
                negativeButton(
                    getString(R.string.Open_maps),
                    R.color.colorPrimary
                ) {
                    // In this branch at least one coordinate is null, so the maps app gets the
                    // address, address2 and city text to work from.
                    GeneralUtils.openMaps(
                        requireContext(),
                        addresses[position].latitude,
                        addresses[position].longitude,
                        addresses[position].address,
                        addresses[position].address2,
                        addresses[position].city
                    )
                }
                // Leads to getLocation, which asks whether to use the address text or the current
                // location.
                positiveButton(getString(R.string.Geolocate_Address)) { getLocation(addresses[position]) }
                show()

            }
        }
    }

    /**
     * Picks one of three layouts. Portrait phone: the list fills the screen and the map container
     * is collapsed to 0×0 with no map fragment. Portrait tablet: the list is 600 px wide and the
     * map takes the rest. Landscape on any device: the list is 800 px wide. Both callers pass only
     * the orientation, so the map starts with no selected address.
     */
    private fun showAddressesSection(
        orientation: Int,
        selectedAddress: Address? = null
    ) {

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!resources.getBoolean(R.bool.is_phone)) {
                childFragmentManager.beginTransaction().replace(
                    R.id.map_view_container,
                    AccountAddressesMapFrg(account, addresses, selectedAddress)
                ).commit()
                binding?.listContainer?.layoutParams = LinearLayout.LayoutParams(
                    600,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                binding?.mapViewContainer?.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            } else {
                binding?.listContainer?.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                // The collapsed container keeps the phone portrait layout list-only; setMap opens
                // a full-screen map on phones instead.
                binding?.mapViewContainer?.layoutParams = LinearLayout.LayoutParams(0, 0)
            }
        } else {
            childFragmentManager.beginTransaction().replace(
                R.id.map_view_container,
                AccountAddressesMapFrg(account, addresses, selectedAddress)
            ).commit()
            binding?.listContainer?.layoutParams = LinearLayout.LayoutParams(
                800,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            binding?.mapViewContainer?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
    }


    /**
     * Reloads the address list first so the map fragment receives any coordinates saved just
     * before. Phones open the map as a separate screen through MainActivity; other devices swap
     * the map fragment inside the side container.
     */
    private fun setMap(selectedAddress: Address? = null) {
        addresses = AccountController.getAccountAddresses(account.GUID, true)
        if (resources.getBoolean(R.bool.is_phone)) {
            (activity as MainActivity).replaceFragment(
                AccountAddressesMapFrg(
                    account,
                    addresses,
                    selectedAddress
                ), true
            )

        } else {
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.map_view_container,
                    AccountAddressesMapFrg(account, addresses, selectedAddress)
                )
                .commit()
        }
    }

    /**
     * Offers two coordinate sources. The negative button geocodes the address text, but only for a
     * non-null, non-empty address. The positive button uses the device location and may first
     * request permission.
     */
    private fun getLocation(address: Address?) {
        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Hey))
            setMessage(getString(R.string.Where_would_you_like_to_get_latitude_and_longitude_from))

            cancelButton(getString(R.string.Cancel)) {}
            negativeButton(
                getString(R.string.Address_Location),
                R.color.colorPrimary
            ) {
                if (address != null && !address.isEmpty()) {
                    getAddressFromName(address)
                } else {
                    CustomToast.make(
                        requireContext(),
                        getString(R.string.no_valid_coordenates_found)
                    )
                }
            }
            positiveButton(getString(R.string.Current_Location)) {
                requestOrSetCurrentLocation(address)
            }
            show()

        }
    }

    fun getAddressFromName(addressClicked: Address) {
        // getFromLocationName blocks while it runs, so it is called on a background thread. The
        // query is address, address2, city and zip joined by spaces, and only the first match is used.
        val geocoder = Geocoder(requireContext())
        // A plain thread does the lookup; the result is posted back to the main thread because the
        // views and dialogs touched afterwards must run there.
        Thread {
            val list = try {
                geocoder.getFromLocationName(
                    "${addressClicked.address} ${addressClicked.address2} ${addressClicked.city} ${addressClicked.zip}",
                    1
                )
            } catch (e: IOException) {
                // A failed lookup, such as when no network or geocoding service is available,
                // becomes null and is reported as "no valid coordinates".
                null
            }
            // Skipped if the activity is gone or the fragment was detached while geocoding, so no
            // dialog or reload runs against a dead fragment.
            activity?.runOnUiThread { if (isAdded) onAddressesFound(addressClicked, list) }
        }.start()
    }

    /**
     * Three outcomes: an empty address or an empty or null result shows an alert; otherwise the
     * first match's coordinates are saved, pushed and shown.
     */
    private fun onAddressesFound(addressClicked: Address, list: List<android.location.Address>?) {
        // Checked again because getAddressFromName is public and can be reached without
        // getLocation's emptiness check.
        if (addressClicked.isEmpty()) {
            GeneralUtils.showAlertDialog(
                requireContext(),
                getString(R.string.Oops),
                getString(R.string.no_valid_coordenates_found)
            )
        } else if (list != null && list.isNotEmpty()) {
            val address = list[0]

            // For GUID "?", the coordinates go onto the account record rather than an address row.
            // The account is pushed as customers or prospects according to its entityType, and the
            // map is reset with no selection.
            if (addressClicked.GUID == "?") {
                AccountController.updateLatitudeLongitude(account.GUID, address.latitude, address.longitude)

                // Push
                push(
                    account.GUID,
                    if (account.entityType == AccountType.customer) SyncItem.customers else SyncItem.prospects
                )

                // Reload Address List
                loadData()

                // Reload account Detail
                setMap(null)
                // Lets the owning screen refresh the account detail, which holds the changed
                // coordinates; with no delegate this step is skipped.
                this.delegate?.shouldReloadDetail()


                CustomToast.make(
                    requireContext(),
                    getString(R.string.coordinates_updated_successfully)
                )
            } else {

                // Mutates the clicked Address object in place before saving, so any holder of the
                // same object also sees the new coordinates.
                addressClicked.apply {
                    latitude = address.latitude
                    longitude = address.longitude
                }

                AccountController.updateAddress(addressClicked)
                // Addresses are pushed as SyncItem.addresses, which push sends with POST.
                push(addressClicked.GUID, SyncItem.addresses)


                // Reload
                loadData()

                // Reload Map
                setMap(addressClicked)
                CustomToast.make(
                    requireContext(),
                    getString(R.string.coordinates_updated_successfully)
                )
            }


        } else {
            // Covers both a null result from a failed lookup and a lookup that found no match.
            GeneralUtils.showAlertDialog(
                requireContext(),
                getString(R.string.Oops),
                getString(R.string.no_valid_coordenates_found)
            )
        }

    }
    /**
     * The lint warning is suppressed because the permission is checked by hand on the first line
     * of the method.
     */
    @SuppressLint("MissingPermission")
    private fun requestOrSetCurrentLocation(addressClicked: Address?) {
        if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Remembered so the launcher callback can call this method again with the same address
            // once permission is granted.
            pendingLocationAddress = addressClicked
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            // Cast to a nullable type, so a missing location service skips the whole block
            // silently.
            val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager?

            locationManager?.apply {

                // Only the cached last fixes are read; no new location is requested, so either can
                // be null or out of date.
                val LocationByGps: Location? =
                    getLastKnownLocation(LocationManager.GPS_PROVIDER)
                val LocationByNetwork: Location? =
                    getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

                // GPS wins when its provider is enabled and has a fix, then network under the same
                // test. If neither has both, the settings dialog appears, even when location is on
                // but no fix is cached.
                if (isProviderEnabled(LocationManager.GPS_PROVIDER) && LocationByGps != null) {

                    // A null address has nothing to attach the fix to, so only a toast is shown.
                    if (addressClicked != null) {
                        if (addressClicked.GUID == "?") {

                            // Same account-level path as for geocoding: update the account, push
                            // it as customer or prospect, rebuild the list, reset the map and
                            // notify the delegate.
                            AccountController.updateLatitudeLongitude(
                                account.GUID,
                                LocationByGps.latitude,
                                LocationByGps.longitude
                            )

                            // Push
                            push(
                                account.GUID,
                                if (account.entityType == AccountType.customer) SyncItem.customers else SyncItem.prospects
                            )

                            // Reload Address List
                            loadData()

                            // Reload account Detail
                            setMap(null)
                            this@AccountAddressesFrg.delegate?.shouldReloadDetail()

                            CustomToast.make(
                                requireContext(),
                                getString(R.string.coordinates_updated_successfully)
                            )
                        } else {
                            // Same per-address path as for geocoding, using the GPS fix.
                            addressClicked.apply {
                                this.latitude = LocationByGps.latitude
                                this.longitude = LocationByGps.longitude
                            }
                            AccountController.updateAddress(addressClicked)
                            push(addressClicked.GUID, SyncItem.addresses)

                            // Reload
                            loadData()

                            // Reload Map
                            setMap(addressClicked)
                            CustomToast.make(
                                requireContext(),
                                getString(R.string.coordinates_updated_successfully)
                            )
                        }
                    } else {
                        // Reached only when a GPS fix exists but no address was given.
                        CustomToast.make(
                            requireContext(),
                            getString(R.string.Unable_to_find_the_last_location),
                            Toast.LENGTH_SHORT
                        )
                    }

                } else if (isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER
                    ) && LocationByNetwork != null
                ) {
                    if (addressClicked != null) {
                        if (addressClicked.GUID == "?") {

                            // Network-fix version of the account-level update for the "?" address.
                            AccountController.updateLatitudeLongitude(
                                account.GUID,
                                LocationByNetwork.latitude,
                                LocationByNetwork.longitude
                            )

                            // Push
                            push(
                                account.GUID,
                                if (account.entityType == AccountType.customer) SyncItem.customers else SyncItem.prospects
                            )

                            // Reload Address List
                            loadData()

                            // Reload account Detail
                            setMap(null)
                            this@AccountAddressesFrg.delegate?.shouldReloadDetail()

                            CustomToast.make(
                                requireContext(),
                                getString(R.string.coordinates_updated_successfully)
                            )
                        } else {
                            // Network-fix version of the per-address update; the object is changed
                            // in place, then saved and pushed.
                            addressClicked.apply {
                                latitude = LocationByNetwork.latitude
                                longitude = LocationByNetwork.longitude
                            }
                            AccountController.updateAddress(addressClicked)
                            push(addressClicked.GUID, SyncItem.addresses)

                            // Reload
                            loadData()

                            // Reload Map
                            setMap(addressClicked)
                            CustomToast.make(
                                requireContext(),
                                getString(R.string.coordinates_updated_successfully)
                            )
                        }
                    } else {
                        // Reached only when a network fix exists but no address was given.
                        CustomToast.make(
                            requireContext(),
                            getString(R.string.Unable_to_find_the_last_location),
                            Toast.LENGTH_SHORT
                        )
                    }

                } else {
                    // Offers to open the system location settings; after they are changed, the
                    // user has to start the lookup again.
                    CustomAlertDialog(requireContext()).apply {
                        setTitle(getString(R.string.Oops))
                        setMessage(getString(R.string.Turn_on_device_location))
                        cancelButton(getString(R.string.No)) {}
                        positiveButton(getString(R.string.Ok)) {
                            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                        show()
                    }

                }
            }
        }
    }

    /**
     * Sends a single object to the server without waiting on the result. Customers use PATCH;
     * prospects and addresses use POST. The completion callback ignores both arguments, so success
     * or failure is not reported here.
     */
    private fun push(singleObjectGUID: String, syncItem: SyncItem) {
        val httpMethodType =
            if (syncItem == SyncItem.customers) HTTPMethod.patch else HTTPMethod.post

        SyncOnDemandController.push(
            singleObjectGUID = singleObjectGUID,
            syncItem = syncItem,
            method = httpMethodType
        ) { _, _ -> }
    }

    /**
     * When the activity is kept across a rotation, this re-applies the list and map layout for the
     * new orientation, again with no selected address.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        showAddressesSection(newConfig.orientation)
    }

    override fun didSelectAction(actionType: AccountAddressActionType, address: Address) {
        when (actionType) {
            // Collects only non-empty phone numbers, so the call helper gets zero, one or two
            // numbers.
            AccountAddressActionType.call -> {
                val phones = ArrayList<String>()
                if (address.tel1.count() > 0) phones.add(address.tel1)
                if (address.tel2.count() > 0) phones.add(address.tel2)
                GeneralUtils.callPhone(requireContext(), phones)
            }
            AccountAddressActionType.email -> {
                // The email is passed as a one-element list even when it is empty.
                GeneralUtils.sendEmail(requireContext(), arrayListOf(address.email))
            }
            // Uses the same source-choice dialog as geolocating an address from the list.
            AccountAddressActionType.update -> {
                getLocation(address)
            }
            // true opens the form in edit mode for the existing address. Any other action type
            // falls into the empty else branch and does nothing.
            AccountAddressActionType.edit -> {
                AccountAddressForm(
                    account,
                    address,
                    true,
                    listener = this
                ).show(
                    parentFragmentManager.beginTransaction(),
                    AccountAddressForm.TAG
                )
            }
            else -> {}
        }
    }

    /**
     * Called by the address form after a save. The list is always rebuilt, and the map is
     * refocused, with the address list reloaded, only when an address is passed back.
     */
    override fun shouldReload(address: Address?) {
        loadData()

        address?.let { setMap(it) }
    }


    /**
     * Implemented by whoever displays the account detail, so it can refresh after the account's
     * own coordinates change.
     */
    interface ShouldReloadDetail {
        fun shouldReloadDetail()
    }

    /**
     * Undoes onStart: rebuilds the options menu and unlocks the drawer for the next screen.
     */
    override fun onStop() {
        super.onStop()
        (activity as MainActivity).invalidateOptionsMenu()
        (activity as MainActivity).unlockDrawer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references when the view is destroyed, even though the fragment may live
        // on; later binding?. calls then do nothing.
        _binding = null
    }
}
