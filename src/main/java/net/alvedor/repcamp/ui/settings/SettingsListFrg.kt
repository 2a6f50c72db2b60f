/*
 * Shows a fixed list of six settings entries and opens the chosen entry's detail in a sliding
 * pane. onViewCreated builds the entries, then loadData attaches the adapter on the main thread
 * behind a loading dialog. A tap reaches onItemClick through the adapter, which places a
 * SettingsDetailFrg in detail_container and opens the pane, and the detail fragment calls goBack
 * to close it.
 */
package net.alvedor.repcamp.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.SettingsListFragmentBinding
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

class SettingsListFrg : Fragment(),
    SettingsListAdapter.SettingsListInterface,
    SettingsDetailFrg.SettingsDetailInterface {

    /**
     * Set only between onCreateView and onDestroyView, and every use goes through the nullable
     * getter, so calls outside that span do nothing instead of throwing.
     */
    private var _binding: SettingsListFragmentBinding? = null

    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = SettingsListFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).supportActionBar?.title = getString(R.string.Settings)

        // List order is display order; CustomerService and About reuse the MainInfo icon.
        val items = arrayListOf(
            SettingItem(
                SettingType.MainInfo,
                getString(R.string.General_Information),
                R.drawable.info_icon
            ),
            SettingItem(
                SettingType.Synchro,
                getString(R.string.Synchronization),
                R.drawable.sync_icon
            ),
            SettingItem(
                SettingType.Accounts,
                getString(R.string.Accounts),
                R.drawable.business_building_icon
            ),
            SettingItem(
                SettingType.CustomerService,
                getString(R.string.Customer_service),
                R.drawable.info_icon
            ),
            SettingItem(
                SettingType.Support,
                getString(R.string.Support),
                R.drawable.headset_icon
            ),
            SettingItem(
                SettingType.About,
                getString(R.string.About_app),
                R.drawable.info_icon
            ),


            )

        loadData(items)
    }


    private fun loadData(settings: ArrayList<SettingItem>) {
        val dialog = LoadingDialog(requireContext())
        // The dialog shows first, and its dismissal is launched as a separate main-thread
        // coroutine, so it is queued to run after the adapter and layout manager are set.
        dialog.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main) {
            val recyclerView = binding?.listPane

            recyclerView?.adapter = SettingsListAdapter(requireContext(), settings, this@SettingsListFrg)
            recyclerView?.layoutManager = LinearLayoutManager(requireContext())

            MainScope().launch(Dispatchers.Main) {
                dialog.dismissDialog()
            }
        }
    }

    override fun onItemClick(item: SettingItem) {
        childFragmentManager.commit {
            setReorderingAllowed(true)
            // replace drops any earlier detail fragment, so the container holds one detail at a
            // time.
            replace(
                R.id.detail_container,
                SettingsDetailFrg(item, this@SettingsListFrg)
            )
            // Fades only when switching details in an already open pane; a closed pane shows the
            // new detail as it opens.
            if (binding?.slidingPaneLayout?.isOpen == true) {
                setTransition(TRANSIT_FRAGMENT_FADE)
            }
        }
        binding?.slidingPaneLayout?.open()
    }

    /**
     * Called back by SettingsDetailFrg to return to the list.
     */
    override fun goBack() {
        binding?.slidingPaneLayout?.closePane()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
