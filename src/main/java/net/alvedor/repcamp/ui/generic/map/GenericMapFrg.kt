/*
 * Shows a Google Map centred on an optional address, then turns on the user's location layer once
 * permission and a location provider are available. The fragment owns a MapView through view
 * binding and forwards each lifecycle callback to it, because a MapView does not follow the
 * fragment lifecycle by itself. Control runs from onViewCreated, which requests the map
 * asynchronously, to onMapReady, which stores it and calls requestOrSetCurrentLocation.
 */
package net.alvedor.repcamp.ui.generic.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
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
import net.alvedor.repcamp.databinding.MapFragmentBinding
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.utils.GeneralUtils

class GenericMapFrg(val addressSelected: Address? = null): Fragment(), MenuProvider, OnMapReadyCallback {

    /**
     * Set in onCreateView and cleared in onDestroyView so the view is not held after it is gone,
     * which is why every access uses nullable calls.
     */
    private var _binding: MapFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Assigned in onMapReady before requestOrSetCurrentLocation reads it, either directly or
     * through the permission callback that call launches.
     */
    lateinit var map: GoogleMap

    override fun onResume() {
        super.onResume()
        binding?.mapView?.onResume()
    }

    override fun onStart() {
        super.onStart()
        binding?.mapView?.onStart()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = MapFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The MapView needs onCreate with the saved state before getMapAsync, which later hands
        // the map to onMapReady.
        binding?.mapView?.onCreate(savedInstanceState)
        binding?.mapView?.getMapAsync(this)
        binding?.mapView?.onResume()
        // Tied to the view lifecycle and active only while resumed, so the provider is removed
        // when the view is destroyed.
        requireActivity().addMenuProvider(this, this.viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onMenuItemSelected(menuItem: MenuItem) = false


    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    override fun onMapReady(map: GoogleMap) {
        this.map = map
        // The camera moves and the marker is added only when both coordinates are present; for
        // example latitude 40.4 and longitude -3.7 animate to that point at zoom 12.
        if (addressSelected != null && addressSelected.latitude != null && addressSelected.longitude != null) {
            map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(addressSelected.latitude!!, addressSelected.longitude!!),
                    12f
                )
            )
            map.addMarker(MarkerOptions().position(LatLng(addressSelected.latitude!!, addressSelected.longitude!!)).title(addressSelected.address))
        }
        // Location setup runs whether or not an address was shown.
        requestOrSetCurrentLocation()
    }


    private fun requestOrSetCurrentLocation() {
        // Without fine location permission the system prompt is launched and this call ends; the
        // launcher's callback calls it again on grant.
        if(requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        else {
            // If the location service is unavailable, the method returns without configuring the
            // map.
            val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return
            // The network and GPS providers are checked. If both are off, the map gets no location
            // layer or zoom controls and the user is pointed to the system location settings.
            if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                CustomAlertDialog(requireContext()).apply {
                    setTitle(getString(R.string.Oops))
                    setMessage(getString(R.string.Turn_on_device_location))
                    cancelButton(getString(R.string.No)) { }
                    positiveButton(getString(R.string.Ok)) {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(intent)
                    }
                    show()
                }
            else {
                map.apply {
                    isMyLocationEnabled = true
                    uiSettings.isZoomControlsEnabled = true
                    uiSettings.isZoomGesturesEnabled = true
                }
            }
        }
    }


    /**
     * Registered in a property initializer so it happens during construction, before the fragment
     * is created, as the Activity Result API requires. A denial shows a dialog telling the user to
     * change the permission manually instead of asking again.
     */
    private val requestLocationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) requestOrSetCurrentLocation()
            else {
                GeneralUtils.permitManuallyDialog(requireContext(), getString(R.string.Location_denied_go_change_it))
            }
        }


    override fun onStop() {
        super.onStop()
        binding?.mapView?.onStop()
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

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.mapView?.onDestroy()
        _binding = null
    }
}
