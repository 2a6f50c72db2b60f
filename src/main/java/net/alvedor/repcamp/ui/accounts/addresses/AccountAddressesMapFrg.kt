/*
 * Shows an account's addresses as markers on an embedded MapView, centring on a chosen address or
 * the first one. The view binding is nullable, and each lifecycle callback forwards to the MapView
 * through it, so calls after onDestroyView do nothing. Once getMapAsync delivers the map,
 * onMapReady stores it and runs the location check, which may launch the permission request whose
 * result re-enters that check. The location layer, zoom controls, camera move and markers are set
 * up only when permission is granted and the network location provider is on; otherwise a dialog
 * is shown instead.
 */
package net.alvedor.repcamp.ui.accounts.addresses

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.AccountAddressesMapViewBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.utils.GeneralUtils

class AccountAddressesMapFrg(val account: Account,
                             val addresses: ArrayList<Address>,
                             val addressSelected: Address? = null) : Fragment(), MenuProvider, OnMapReadyCallback {

    private var _binding: AccountAddressesMapViewBinding? = null

    /**
     * Returns the nullable backing field, so every use is a safe call that becomes a no-op once
     * the view is gone.
     */
    private val binding get() = _binding

    /**
     * Assigned only in onMapReady; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var map: GoogleMap

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = AccountAddressesMapViewBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // MapView needs onCreate before getMapAsync, and it needs its lifecycle calls forwarded by
        // hand.
        binding?.mapView?.onCreate(savedInstanceState)
        binding?.mapView?.getMapAsync(this)
        binding?.mapView?.onResume()

        // Tied to the view lifecycle and active only while RESUMED, so the provider is removed
        // with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        binding?.mapView?.onResume()
    }

    override fun onStart() {
        super.onStart()
        binding?.mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        binding?.mapView?.onStop()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Only phones swap the menu button for a back button and inflate the empty toolbar; other
        // devices add nothing.
        if (resources.getBoolean(R.bool.is_phone)) {

            (activity as MainActivity).setMenuButtonAsBackButton(true)
            menuInflater.inflate(R.menu.empty_toolbar, menu)
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Handles no items, leaving selection to other handlers.
        return false
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    override fun onMapReady(map: GoogleMap) {
        // Must be stored before the check, which reads map when setting up the layer and camera.
        this.map = map
        requestOrSetCurrentLocation()
    }

    private fun requestOrSetCurrentLocation() {
        // no se ha compartido permiso de ubicación
        if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            // If the location service is unavailable, the method returns and the map is left
            // without markers.
            with(requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return) {
                // Only the network provider is checked, so a device with just GPS on still gets
                // the dialog.
                if (!isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    with(CustomAlertDialog(requireContext())) {
                        setTitle(getString(R.string.Oops))
                        setMessage(getString(R.string.Turn_on_device_location))
                        cancelButton(getString(R.string.No)) {}
                        positiveButton(getString(R.string.Ok)) {
                            // Nothing in this fragment reruns the setup after the user returns
                            // from settings.
                            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                        show()
                    }
                }
                else {
                    map.isMyLocationEnabled = true      // permite ver si el usuario tiene localización activada
                    map.uiSettings.isZoomControlsEnabled = true
                    map.uiSettings.isZoomGesturesEnabled = true

                    if (addressSelected != null) {
                        // For example, a selected address at 40.4, -3.7 animates there at zoom 12;
                        // without both coordinates the camera stays put.
                        if (addressSelected.latitude != null && addressSelected.longitude != null) map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(addressSelected.latitude!!, addressSelected.longitude!!), 12f))
                    }
                    else {
                        if (addresses.isNotEmpty()){
                            // With no selection the first address is the target; if it lacks
                            // coordinates, no later address is tried.
                            if (addresses[0].latitude != null && addresses[0].longitude != null) map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(addresses[0].latitude!!, addresses[0].longitude!!), 12f))
                        }
                    }

                    // Markers are added for every address with both coordinates, whatever the
                    // camera target, titled with its address text.
                    for (address in addresses) {
                        if (address.latitude != null && address.longitude != null) map.addMarker(MarkerOptions().position(LatLng(address.latitude!!, address.longitude!!)).title(address.address))
                    }
                }
            }

        }
    }

    // Register the permissions callback, which handles the user's response to the
    // system permissions dialog.
    private val requestLocationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                // Granted: rerun the check, which now passes the permission branch.
                requestOrSetCurrentLocation()
            } else {
                // Denied: a dialog points the user to change the permission manually, and the map
                // gets no setup.
                GeneralUtils.permitManuallyDialog(requireContext(), getString(R.string.Location_denied_go_change_it))
            }
        }

    override fun onPause() {
        super.onPause()
        binding?.mapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.mapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding?.mapView?.onLowMemory()
    }

    override fun onDestroyView() {      // limpiar cuando se cierre este frag
        super.onDestroyView()

        // Destroyed here while the binding still exists, because after it is cleared the MapView
        // can't be reached.
        binding?.mapView?.onDestroy()

        _binding = null
    }

}
