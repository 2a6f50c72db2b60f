/*
 * Shows the out-of-storage screen: the device's free space next to the required minimum, and a
 * button that opens the system storage settings. The view binding is created in onCreateView,
 * filled in onViewCreated and cleared in onDestroyView, so the texts and the listener are set only
 * while a view exists.
 */
package net.alvedor.repcamp.ui.generic.storage

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.StorageFragmentBinding
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * Out-of-storage screen (ApplicationArea.storage): the device's free space against the minimum
 * AppDelegate.checkIfDeviceOverCapacity compares it with, and a button to the system storage
 * settings to free up space.
 */
class StorageFrg : Fragment() {

    private var _binding: StorageFragmentBinding? = null
    /**
     * Nullable on purpose: every use goes through ?. so a call after onDestroyView does nothing
     * instead of failing.
     */
    private val binding get() = _binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = StorageFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.toolbar?.title = getString(R.string.Free_up_space)
        binding?.header?.text = getString(R.string.storage_header)
        binding?.message?.text = getString(R.string.storage_message)
        // Same preference and default as AppDelegate.checkIfDeviceOverCapacity.
        val minimum = AppDelegate.sharedPreferences.getInt("minimum_device_free_space", 300_000_000).toLong()
        val free = GeneralUtils.deviceRemainingFreeSpaceInBytes()
        // When the free space cannot be read, the row shows "-" instead of a size.
        binding?.freeSpace?.text = getString(R.string.storage_free_space, free?.let { Formatter.formatFileSize(requireContext(), it) } ?: "-")
        binding?.minimunSpace?.text = getString(R.string.storage_minimum_space, Formatter.formatFileSize(requireContext(), minimum))
        binding?.settingsBtt?.setOnClickListenerWithDebounce {
            startActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here lets the destroyed view be collected while the fragment itself
        // lives on, for example on the back stack.
        _binding = null
    }
}
