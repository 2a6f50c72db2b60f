/*
 * Shows a work order's main information as one list: customer, addresses, linked task and
 * optionally the creation date, each section preceded by a header string. loadData builds that
 * mixed list and hands it to MainInfoAdapter. Taps on rows open an account, a one-time customer
 * form or a task, and address rows open WorkOrderAddressPager. That pager and the form call back
 * into shouldReloadWorkOrder or shouldReload, which rebuild the list and keep the scroll position.
 * The binding exists only between onCreateView and onDestroyView, so every view access goes
 * through the nullable binding.
 */
package net.alvedor.repcamp.ui.workOrder.pager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.WorkOrderMainFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.generic.oneTimeCustomer.OneTimeCustomerForm
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.tasks.detail.TaskDetailFrg
import net.alvedor.repcamp.ui.workOrder.addresses.WorkOrderAddressPager
import net.alvedor.repcamp.ui.workOrder.pager.adapter.MainInfoAdapter

class WorkOrderInfoFrg(
    var workOrderPassed: WorkOrder? = null,
    val isEditingEnabled: Boolean = true,
    val delegate: WorkOrderMainInfoFrgDelegate? = null
) : Fragment(
), MainInfoAdapter.ReloadData, WorkOrderAddressPager.ReloadWorkOrder, OnItemClickEvents, OneTimeCustomerForm.ShouldReload {

    interface WorkOrderMainInfoFrgDelegate {
        fun updateWorkOrder(workOrder: WorkOrder)
    }

    /**
     * Header strings and data objects share this list in display order, so an adapter position
     * indexes straight into it.
     */
    private var info = ArrayList<Any>()
    private var _binding : WorkOrderMainFragmentBinding? = null
    private val binding get() = _binding
    private lateinit var workOrder: WorkOrder
    private var listener: MainInfoAdapter.ReloadData? = null
    private var adapter : MainInfoAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = this
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = WorkOrderMainFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    fun loadData() {
        info = ArrayList()
        // Uses the work order passed to the constructor first, then the controller's current
        // bulletin, and an empty WorkOrder as a last resort, so workOrder is always set after this
        // line.
        workOrder = workOrderPassed ?: WorkOrderController.sharedInstance().getCurrentBulletinComplete() ?: WorkOrder()

        // Without customer information no section is added, and the adapter gets an empty list.
        if (workOrder.customerInformation != null)
        {
            info = ArrayList()
            workOrder.customerInformation?.let {
                info.add(getString(R.string.Main_information))
                info.add(it)
            }
            if (workOrder.actionAddress != null || workOrder.paymentAddress != null)
            {
                info.add(getString(R.string.Addresses))
                workOrder.paymentAddress?.let {
                    // The type is written onto the address object itself, because
                    // openAddressDetail later reads it back from the tapped address.
                    it.type = AddressType.payment
                    info.add(it)
                }
                workOrder.actionAddress?.let {
                    it.type = AddressType.action
                    info.add(it)
                }
            }
            // The task section appears only when the GUID is non-empty and TaskController finds a
            // matching task.
            if (!workOrder.taskGUID.isEmpty()) {
                val task = TaskController.sharedInstance().find(workOrder.taskGUID)
                if (task != null) {
                    info.add(getString(R.string.task))
                    info.add(task)
                }
            }
            if (UserSettings.useAlternativeBulletinHourForm()) {
                info.add(getString(R.string.Bulletin_creation_date) + ": " + dateToString(workOrder.created, DateFormat.humanReadableDate.format, TimeZoneType.local))
            }
        }
        // Editing requires a customer that is not "various": a null customer gives null == false,
        // which is false, so editing is off.
        adapter = MainInfoAdapter(requireContext(), info, false, isEditingEnabled && workOrder.customerInformation?.isVarious() == false,  fragmentManager = parentFragmentManager, listener = this, onClickListener = this)
        binding?.list?.adapter = adapter
    }

    override fun onItemClickListener(view: View, position: Int) {
        // Header strings also reach goToDetail, which ignores anything that is neither an Account
        // nor a Task.
        goToDetail(info[position])
    }

    override fun openAddressDetail(actualAddress: Address, addressType: AddressType, inEditMode: Boolean) {
        val customer = workOrder.customerInformation
        // Addresses of a missing or "various" customer cannot be opened from here.
        if (customer!=null && customer.isVarious() == false) {
            // Depends on loadData having tagged the address, and throws if type is still null.
            val addType = actualAddress.type!!
            val hasBeenUsed = !actualAddress.isEmpty()
            val fromAccount = isAddressFromAccount(actualAddress, addType)
            WorkOrderAddressPager(actualAddress, addType, hasBeenUsed, fromAccount, listener = this@WorkOrderInfoFrg).show(parentFragmentManager.beginTransaction(), WorkOrderAddressPager.TAG)
        }
    }

    override
    fun shouldReloadWorkOrder() {
        // Saving the list state before loadData swaps in a new adapter lets the user stay at the
        // same scroll position.
        val listState = binding?.list?.onSaveInstanceState()
        loadData()
        binding?.list?.onRestoreInstanceState(listState)
    }

    private fun isAddressFromAccount ( address: Address, addType: AddressType ): Boolean {
        // Payment addresses are checked against the billing address list and all other types
        // against the default list. A match means some entry has the same GUID.
        val list = if ( addType == AddressType.payment ) WorkOrderController.sharedInstance().getAddresses(billing = true) else WorkOrderController.sharedInstance().getAddresses()
        return list.indexOfFirst { it.GUID == address.GUID } != -1
    }

    private fun goToDetail(item: Any) {
        if (item is Account) {
            // A "various" account opens an inline form that reloads this list through
            // shouldReload, while any other account opens its detail screen.
            if (item.isVarious()) {
                OneTimeCustomerForm(item, false, this@WorkOrderInfoFrg).show(parentFragmentManager.beginTransaction(), OneTimeCustomerForm.TAG)
            } else {
                (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(item.GUID), true, animated = false)
            }
        } else if (item is Task) {
            (activity as MainActivity).replaceFragment(TaskDetailFrg(item), true, animated = false)
        }
    }

    override
    fun shouldReload() {
        val listState = binding?.list?.onSaveInstanceState()
        loadData()
        binding?.list?.onRestoreInstanceState(listState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from keeping its destroyed views.
        _binding = null
    }

}
