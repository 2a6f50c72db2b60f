/*
 * Shows a dialog listing saved order or work order drafts, optionally limited to one account, and
 * lets the user reopen one for editing. After the toolbar is styled, loadData picks a draft cursor
 * from the order or work order controller according to type and hands it to a DraftAdapter.
 * Tapping a row looks its draft up by the cursor's _id, and confirming the prompt makes that draft
 * current before navigating or notifying the delegate. onDestroyView closes the cursor and
 * releases the binding.
 */
package net.alvedor.repcamp.ui.generic.manageDrafts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.ManageDraftsFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.generic.manageDrafts.adapter.DraftAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg
import net.alvedor.repcamp.utils.extensions.getString

/**
 * type selects which controller supplies drafts and how a tapped row is opened. A non-null account
 * scopes both queries, names the title, and decides whether a chosen work order navigates.
 * excludeThisOneGUID is forwarded to both draft queries, and orderType both filters order drafts
 * and picks the title.
 */
class ManageDraftsFrg(val type: ManageDraftsType, val account: Account? = null, private val excludeThisOneGUID: String? = null, val taskGUID: String? = null, val orderType: OrderType = OrderType.any, val delegate: ManageDraftsFrgDelegate? = null) : FormDialogFragment(),
        OnItemClickEvents {


    private var _binding: ManageDraftsFragmentBinding? = null



    /**
     * Nullable getter, so every view access goes through ?. and does nothing once onDestroyView
     * has cleared the binding.
     */
    private val binding get() = _binding

    /**
     * Lets the host react when a work order draft is chosen without an account, since that path
     * does not navigate.
     */
    interface ManageDraftsFrgDelegate {
        fun shouldReloadWorkOrder()
    }

    companion object {
        val TAG = "ManageDraftsFrg"
    }

    lateinit var adapter: DraftAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before the dialog is built.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ManageDraftsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Toolbar setup runs first so loadData can overwrite its generic title with an
        // account-specific one.
        setToolbar()
        loadData()
    }

    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener {
            dialog?.dismiss()
        }
        binding?.toolbar?.title = getString(R.string.Manage_drafts)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.inflateMenu(R.menu.empty_toolbar)
    }

    private fun loadData() {

        if (account != null) {
            if (type == ManageDraftsType.order) {
                binding?.toolbar?.let {
                    // Only OrderType.order gets the orders title; every other value, including the
                    // default any, gets the quotes title.
                    if (orderType == OrderType.order) {

                        it.title = java.lang.String.format(getString(R.string.xxxx_orders_drafts), account.mainName)
                    } else {
                        it.title = java.lang.String.format(getString(R.string.xxxx_quotes_drafts), account.mainName)
                    }
                }

                // The adapter owns this cursor until onDestroyView closes it.
                adapter = DraftAdapter(requireContext(), OrderQuoteHistoryController.getDrafts(account.GUID, excludeThisOneGUID, orderType, false, true), false, type, this)
                binding?.listView?.adapter = adapter
            } else if (type == ManageDraftsType.workorder) {
                binding?.toolbar?.let {
                    it.title = java.lang.String.format(getString(R.string.xxxx_work_orders_drafts), account.mainName)
                }
                adapter = DraftAdapter(requireContext(), WorkOrderController.sharedInstance().getDraftsAsCursor(requireContext(), account.GUID, excludeThisOneGUID), false, type, this)
            }
            binding?.listView?.adapter = adapter
        } else {
            // Without an account the generic title stays, and both queries get null in place of an
            // account GUID.
            binding?.toolbar?.title = getString(R.string.Manage_drafts)

            if (type == ManageDraftsType.order) {
                adapter = DraftAdapter(requireContext(), OrderQuoteHistoryController.getDrafts(null, excludeThisOneGUID, orderType, false, true), false, type, this)
            } else if (type == ManageDraftsType.workorder) {
                adapter = DraftAdapter(requireContext(), WorkOrderController.sharedInstance().getDraftsAsCursor(requireContext(), null, excludeThisOneGUID), false, type, this)
            }
            binding?.listView?.adapter = adapter

        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        val cursor = adapter.cursor
        // position comes from the tapped row, so moving the adapter's cursor there makes the _id
        // read refer to that draft.
        cursor.moveToPosition(position)
        var draft: Any? = null
        when (type) {
            ManageDraftsType.order -> {
                draft = OrderQuoteHistoryController.findByOrderId(cursor.getString("_id") ?: "")

            }
            ManageDraftsType.workorder -> {
                draft = WorkOrderController.sharedInstance().find(cursor.getString("_id") ?: "")
            }
            else -> {

            }
        }

        // If the lookup finds nothing, the tap is ignored and no prompt appears.
        if (draft != null) {


            val dlg = CustomAlertDialog(requireContext())
            dlg.setTitle(getString(R.string.Hey))
            dlg.setMessage(getString(R.string.Do_you_want_to_modify_this_draft))
            dlg.cancelButton(getString(R.string.No)) {}
            dlg.positiveButton(getString(R.string.Modify_draft)) {
                when (type) {
                    ManageDraftsType.order -> {
                        val order = (draft as Order)
                        // The draft becomes the cart's current order before CatalogFrg replaces
                        // this screen.
                        CartController.sharedInstance().setCurrentOrder(order.id, order.customerGUID, null, true)
                        (context as MainActivity).replaceFragment(CatalogFrg(), true)


                    }
                    ManageDraftsType.workorder -> {
                        val bulletin = (draft as WorkOrder)
                        WorkOrderController.sharedInstance().setCurrentBulletin(bulletin.id, bulletin.customerGUID)
                        // With an account the work order screen opens; without one only the
                        // delegate is told to reload, and nothing happens if no delegate was
                        // given.
                        if (account != null) {
                            (context as MainActivity).replaceFragment(WorkOrderFrg(), true)
                        } else {
                            delegate?.shouldReloadWorkOrder()
                        }
                    }
                    else -> {}
                }
                // Closes this drafts dialog, not the alert, once the chosen draft has been made
                // current.
                dialog?.dismiss()
            }
            dlg.show()
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // adapter is lateinit and stays unassigned when type matches no branch in loadData, so the
        // check avoids an access exception.
        if (::adapter.isInitialized) adapter.cursor?.close()
        _binding = null
    }

}
