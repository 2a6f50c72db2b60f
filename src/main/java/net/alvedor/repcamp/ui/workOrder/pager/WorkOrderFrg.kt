/*
 * Shows the controller's current work order in a four-tab pager, or an empty state that offers to
 * start one when there is none. onViewCreated runs initViews, loadData and initListeners in that
 * order, and loadData re-reads the work order from WorkOrderController every time. Child tabs,
 * forms and dialogs report back through the delegate interfaces, which lead either to loadData, to
 * updateWorkOrder, or to reloadView, which rebuilds the whole view. The menu saves, removes or
 * picks drafts. Review and close first checks the customer, the invoicing address and the service
 * address, then moves on to the closing preview, which later calls presentPDFVisor to produce and
 * send the PDF.
 */
package net.alvedor.repcamp.ui.workOrder.pager

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.api.services.WorkOrderHistoryController
import net.alvedor.repcamp.databinding.WorkOrderFragmentBinding
import net.alvedor.repcamp.db.repositories.WorkOrderRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderHour
import net.alvedor.repcamp.domain.company.WorkOrderMaterial
import net.alvedor.repcamp.ui.accounts.list.ViewPageOnnPageChangeListenerImplementation
import net.alvedor.repcamp.ui.accounts.quickActions.PassAccountInterface
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsFrg
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.generic.oneTimeCustomer.OneTimeCustomerForm
import net.alvedor.repcamp.ui.generic.pdfViewer.PdfViewerFrg
import net.alvedor.repcamp.ui.notes.pager.CartWorkorderNotesPagerFrg
import net.alvedor.repcamp.ui.workOrder.addresses.WorkOrderAddressDetailFrg
import net.alvedor.repcamp.ui.workOrder.addresses.WorkOrderAddressPager
import net.alvedor.repcamp.ui.workOrder.close.WorkOrderClosingPreviewFrg
import net.alvedor.repcamp.ui.workOrder.forms.WorkOrderHourForm
import net.alvedor.repcamp.ui.workOrder.forms.WorkOrderProductForm
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * Implements each child's callback interface so forms, pagers and dialogs opened from here can
 * hand results back to this single fragment.
 */
class WorkOrderFrg : Fragment(), MenuProvider, OneTimeCustomerForm.ShouldReload, WorkOrderAddressDetailFrg.ReloadWorkOrder, WorkOrderAddressPager.ReloadWorkOrder, PassAccountInterface, ManageDraftsFrg.ManageDraftsFrgDelegate, WorkOrderMainInfoFrg.WorkOrderMainInfoFrgDelegate,
    WorkOrderHourForm.ShouldReload, WorkOrderProductForm.ShouldReload, WorkOrderHoursFrg.WorkOrderHoursFrgDelegate, WorkOrderProductsFrg.WorkOrderProductsFrgDelegate, WorkOrderClosingPreviewFrg.WorkOrderClosingPreviewDelegate,
        WorkOrderInfoFrg.WorkOrderMainInfoFrgDelegate, CartWorkorderNotesPagerFrg.ShouldReloadCart {

    /**
     * Set in onCreateView and cleared in onDestroyView; the nullable binding getter makes every
     * view access a silent no-op while no view exists.
     */
    private var _binding: WorkOrderFragmentBinding? = null
    /**
     * Snapshot of the controller's current work order; null selects the empty state and stops the
     * save, remove and PDF paths.
     */
    var workOrder: WorkOrder? = null
    /**
     * Copied from the work order's customerInformation in loadData and checked for a fiscal name
     * before closing.
     */
    var account: Account? = null
    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = WorkOrderFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.title = getString(R.string.Current_Work_Order)
        // Bound to viewLifecycleOwner at RESUMED, so the menu is added on resume and removed when
        // the view lifecycle drops below that state, including on each reloadView.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        initViews()
        loadData()
        initListeners()
    }

    /**
     * The toolbar shows only when a current work order exists, and the notes button only when
     * account or product notes carry a work-order alert. The fab starts hidden until a page scroll
     * shows it.
     */
    fun initViews() {

        val bulletinCompleted = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)
        if(bulletinCompleted != null){
            binding?.toolbarLayout?.visibility = View.VISIBLE
        }else{
            binding?.toolbarLayout?.visibility = View.GONE
        }
        binding?.notes?.visibility = if (WorkOrderController.sharedInstance().hasNotesWithWorkorderAlert(NoteRelatedEntity.account) ||
            WorkOrderController.sharedInstance().hasNotesWithWorkorderAlert(NoteRelatedEntity.product) ) View.VISIBLE else View.GONE
        binding?.fab?.visibility = View.GONE
    }

    /**
     * Reads the work order fresh from the controller on every call, so callers such as
     * shouldReloadHoursList see the latest hours and materials.
     */
    private fun loadData() {
        this.workOrder = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)

        if (this.workOrder == null) {
            binding?.newWorkOrder?.visibility = if(LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)) View.VISIBLE else View.GONE
        } else {
            this.account = this.workOrder!!.customerInformation

            //CHECK IF COMPLETE TO ENABLE BUTTON
            val reportBGTint =
                if(this.workOrder!!.serviceDescription.isNotEmpty()){
                    if(this.workOrder!!.hours.isNullOrEmpty()){
                        if(this.workOrder!!.material.isNullOrEmpty()){
                            R.color.fontColorSoft
                        }else{
                            R.color.colorPrimary
                        }
                    }else{
                        R.color.colorPrimary
                    }
                }else{
                    R.color.fontColorSoft
                }

            binding?.reviewAndClose?.backgroundTintList = ColorStateList.valueOf(requireContext().getColor(reportBGTint))
            // Uses the same rule as the tint; a null hours or material list counts as empty in
            // both expressions.
            binding?.reviewAndClose?.isEnabled =  this.workOrder?.serviceDescription?.isNotEmpty() == true &&
                    (this.workOrder?.hours?.isNotEmpty() == true ||
                    this.workOrder?.material?.isNotEmpty() == true)

            // Builds a new adapter on each call, so reloads return the pager to the Description
            // tab unless the caller moves it afterwards.
            setViewPager()

            binding?.newWorkOrder?.visibility = View.GONE

        }

        setEmptyView()
    }

    private fun setEmptyView() {
        if (this.workOrder == null) {
            binding?.emptyView?.visibility = View.VISIBLE
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list))
            binding?.emptyTitle?.text = getString(R.string.There_is_no_current_workorder)
            binding?.emptySubtitle?.visibility = View.GONE

            binding?.emptyButtonTitle?.text = getString(R.string.New_work_order)
            binding?.emptyButtonTitle?.visibility = if(LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)) View.VISIBLE else View.GONE

            // The chosen account comes back through accountSelected, which starts a new bulletin
            // and rebuilds the view.
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                QuickActionsAccountsPagerFrg(OrderType.quote, false, true, selectedAccountListener = this)
                    .show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")
            }
        } else {
            binding?.emptyView?.visibility = View.GONE
        }
    }

    /**
     * Compares by GUID with the controller's billing addresses for payment and its shipping
     * addresses for action; any other type leaves the list empty, so the result is false.
     */
    fun isDefaultAccountAddress(address: Address, addType: AddressType): Boolean{
        var addresses = ArrayList<Address>()
        if(addType == AddressType.payment){
            addresses = WorkOrderController.sharedInstance().getAddresses(billing = true)
        }else if(addType == AddressType.action){
            addresses = WorkOrderController.sharedInstance().getAddresses(shipping = true)
        }
        return addresses.any { it.GUID == address.GUID }
    }

    /**
     * Tab indices are 0 main information, 1 description, 2 worked hours and 3 used items.
     * handleFabVisibility, the fab click handler and the reload callbacks all depend on this
     * order.
     */
    private fun setViewPager() {

        workOrder?.let {

            val adapter = PagerAdapter(childFragmentManager)
            adapter.addFragment(WorkOrderInfoFrg(delegate = this), getString(R.string.Main_information))
            adapter.addFragment(WorkOrderMainInfoFrg(it, delegate = this), getString(R.string.Description))
            adapter.addFragment(WorkOrderHoursFrg(it, delegate = this), getString(R.string.Worked_Hours))
            adapter.addFragment(WorkOrderProductsFrg(it, delegate = this), getString(R.string.Used_items))

            binding?.viewPager?.adapter = adapter
            // Opens on the Description tab, index 1.
            binding?.viewPager?.currentItem = 1
            // Keeps the pager from saving its state along with the parent hierarchy, so each
            // rebuild starts from the index set above.
            binding?.viewPager?.isSaveFromParentEnabled = false
            binding?.tabLayout?.setupWithViewPager(binding?.viewPager)
            // The fab is driven from onPageScrolled, which reports the leftmost visible page; when
            // swiping from 1 to 2, position stays 1 until page 2 fully arrives, so the fab appears
            // only then.
            binding?.viewPager?.addOnPageChangeListener(object: ViewPageOnnPageChangeListenerImplementation() {
                override fun onPageSelected(position: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    handleFabVisibility(position)

                }
            })

        }

    }

    /**
     * Shows the fab with the hours icon on page 2 and the tools icon on page 3; every other page
     * hides it.
     */
    private fun handleFabVisibility(position : Int) {

        when(position){
            2 -> {
                binding?.fab?.show(true)
                binding?.fab?.setImageDrawable( ContextCompat.getDrawable(requireContext(), R.drawable.worked_hours_icon)) }
            3 -> {
                binding?.fab?.show(true)
                binding?.fab?.setImageDrawable( ContextCompat.getDrawable(requireContext(), R.drawable.add_tools_icon)) }
            else -> { binding?.fab?.hide(true) }
        }
    }

    /**
     * Runs again from shouldReload; each setter replaces the listener set before, so repeated
     * calls do not stack handlers.
     */
    private fun initListeners() {

        // Opens an empty hour form or material form depending on the current tab and does nothing
        // on tabs 0 and 1; saved entries return through shouldReloadHoursList or
        // shouldReloadMaterialsList.
        binding?.fab?.setOnClickListenerWithDebounce {

            when (binding?.viewPager?.currentItem) {
                2 -> {
                    WorkOrderHourForm(WorkOrderHour(), inEditMode = false, listener = this)
                        .show(parentFragmentManager.beginTransaction(), WorkOrderHourForm.TAG)
                }
                3 -> {
                    WorkOrderProductForm(WorkOrderMaterial(), inEditMode = false, listener = this)
                        .show(parentFragmentManager.beginTransaction(), WorkOrderProductForm.TAG)
                }
            }

        }

        binding?.newWorkOrder?.setOnClickListenerWithDebounce {
            QuickActionsAccountsPagerFrg(OrderType.quote, false, true, selectedAccountListener = this)
                .show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")
        }

        binding?.notes?.setOnClickListenerWithDebounce{
            // Passes an empty string when the work order has no customer.
            val customerId = this.workOrder?.customerInformation?.GUID ?: ""
            CartWorkorderNotesPagerFrg(customerId, true, this).show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")
        }

        // Checks run in this order: customer fiscal name, then invoicing address, then service
        // address. Only when both addresses are non-empty does the closing preview open.
        binding?.reviewAndClose?.setOnClickListener {

            if(this.workOrder != null){
                if(account != null){
                    // An empty fiscal name opens OneTimeCustomerForm for the current account; its
                    // shouldReload callback only re-runs initListeners.
                    if(account!!.fiscalName.isEmpty()){
                        val cad = CustomAlertDialog(requireContext())
                        cad.setTitle( getString(R.string.Oops) )
                        cad.setMessage( getString(R.string.Customer_cant_be_empty) )
                        cad.cancelButton( getString(R.string.Cancel) ) {}
                        cad.positiveButton( getString(R.string.Add_customer) ) {
                            OneTimeCustomerForm(this.account!!, false, this)
                                .show(parentFragmentManager.beginTransaction(), OneTimeCustomerForm.TAG)
                        }
                        cad.show()
                        return@setOnClickListener
                    }
                }
                // Re-reads the work order so that addresses edited in earlier dialogs are seen;
                // the address fields are dereferenced with !!, so they are expected to be non-null
                // here.
                this.workOrder = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)
                // Trimming makes a whitespace-only address count as empty.
                if(this.workOrder!!.actionAddress!!.address.trim().isNotEmpty() && this.workOrder!!.paymentAddress!!.address.trim().isNotEmpty()) {
                    (activity as MainActivity).replaceFragment(WorkOrderClosingPreviewFrg(this), true, null, true)
                }else if(this.workOrder!!.paymentAddress!!.address.trim().isEmpty()){
                    val cad = CustomAlertDialog(requireContext())
                    cad.setTitle( getString(R.string.Oops) )
                    cad.setMessage( getString(R.string.Invoicing_address_cant_be_empty) )
                    cad.cancelButton( getString(R.string.Cancel) ) {}
                    cad.positiveButton( getString(R.string.Add_invoicing_address) ) {
                        // The third argument is true only when the address is non-empty and its
                        // GUID is not among the default billing addresses.
                        WorkOrderAddressPager(this.workOrder!!.paymentAddress, AddressType.payment, !isDefaultAccountAddress(this.workOrder?.paymentAddress!!, AddressType.payment) && !this.workOrder?.paymentAddress!!.isEmpty(), false, true, this)
                            .show(parentFragmentManager.beginTransaction(), WorkOrderAddressPager.TAG)
                    }
                    cad.show()
                } else if(this.workOrder!!.actionAddress!!.address.trim().isEmpty()) {
                    val cad = CustomAlertDialog(requireContext())
                    cad.setTitle( getString(R.string.Oops) )
                    cad.setMessage( getString(R.string.Service_address_cant_be_empty) )
                    cad.cancelButton( getString(R.string.Cancel) ) {}
                    cad.positiveButton( getString(R.string.Add_service_address) ) {
                        // Same computation as above, but checked against the shipping addresses
                        // for the service address.
                        WorkOrderAddressPager(this.workOrder!!.actionAddress, AddressType.action, !isDefaultAccountAddress(this.workOrder?.actionAddress!!, AddressType.action) && !this.workOrder?.actionAddress!!.isEmpty(), false, true, this)
                            .show(parentFragmentManager.beginTransaction(), WorkOrderAddressPager.TAG)
                    }
                    cad.show()
                }
            }
        }
    }

    /**
     * Visibility depends on currentBulletinID: manage drafts shows only when there is no current
     * bulletin and drafts exist, while save and remove show only when there is one, so the two
     * groups never appear together.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        (activity as MainActivity).setMenuButtonAsBackButton(shouldShowBackButton = false)
        menuInflater.inflate(R.menu.work_order_menu, menu)

        menu.findItem(R.id.manage_drafts).let {
                it.icon?.setTint(requireContext().getColor(R.color.fontColor))
                it.setTitleColor(requireContext(), R.color.fontColor)
                it.isVisible = WorkOrderController.sharedInstance().currentBulletinID.isEmpty() && WorkOrderController.sharedInstance().hasDrafts() }

        menu.findItem(R.id.save_for_later).let {
            it.icon?.setTint(requireContext().getColor(R.color.fontColor))
            it.setTitleColor(requireContext(), R.color.fontColor)
            it.isVisible = WorkOrderController.sharedInstance().currentBulletinID.isNotEmpty() }

        menu.findItem(R.id.remove).let {
            it.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
            it.setTitleColor(requireContext(), R.color.dynamicRed)
            it.isVisible = WorkOrderController.sharedInstance().currentBulletinID.isNotEmpty() }

    }

    /**
     * Returning true consumes the three known items; anything else falls through as unhandled.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.manage_drafts -> {
                ManageDraftsFrg(ManageDraftsType.workorder, delegate = this).show(parentFragmentManager.beginTransaction(), ManageDraftsFrg.TAG)
                true
            }
            R.id.save_for_later -> { saveWorkOrder(); true }
            R.id.remove -> {
                removeWorkOrder()
                true
            }
            else -> false
        }
    }

    /**
     * Clears the controller's current bulletin and local state, reloads into the empty state, then
     * pops every back-stack entry, since a null name with POP_BACK_STACK_INCLUSIVE pops them all.
     */
    private fun saveWorkOrder() {

        if(this.workOrder == null){
            return
        }

        CustomToast.make(requireContext(), getString(R.string.Draft_saved), Toast.LENGTH_LONG)
        WorkOrderController.sharedInstance().clearCurrentBulletin()
        this.workOrder = null

        loadData()
        reloadView()

        parentFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

    }

    /**
     * Nothing is removed until the Remove button is pressed. It passes the id, internal id and
     * task GUID to the controller, then resets, rebuilds and pops the back stack the same way
     * saveWorkOrder does.
     */
    private fun removeWorkOrder() {

        val cad = CustomAlertDialog(requireContext())
        cad.setTitle( getString(R.string.Hey) )
        cad.setMessage( getString(R.string.are_you_sure_you_want_to_delete_this_draft) )
        cad.cancelButton( getString(R.string.Cancel) ) {}

        cad.negativeButton( getString(R.string.Remove) ) {

            // Re-checked at click time because the work order may have been cleared while the
            // dialog was open.
            if(this.workOrder == null){
                return@negativeButton
            }

            CustomToast.make(requireContext(), getString(R.string.work_order_removed_correctly), Toast.LENGTH_LONG)
            WorkOrderController.sharedInstance().removeBulletin(this.workOrder!!.id, this.workOrder!!.bulletinInternalID, this.workOrder!!.taskGUID)

            this.workOrder = null

            loadData()
            reloadView()

            parentFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        }

        cad.show()

    }

    /**
     * Android calls this only when the host activity handles the configuration change itself
     * rather than being recreated; the view is then rebuilt so layouts reload.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reloadView()
    }

    /**
     * Detaching and then attaching in two separate commits destroys and recreates the view, which
     * runs onCreateView and onViewCreated again and so re-reads the work order.
     */
    private fun reloadView() {
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    override fun shouldReloadWorkOrder() {
        this.reloadView()
    }

    /**
     * Starts a new bulletin for the chosen account and ignores accountMasterType; the rebuild then
     * picks it up as the current work order.
     */
    override fun accountSelected(account: Account, accountMasterType: AccountMasterType) {
        WorkOrderController.sharedInstance().newBulletin(account)
        this.reloadView()
    }

    /**
     * Called by child tabs after edits; it recomputes only the review button with the same rule as
     * loadData, without rebuilding the pager.
     */
    override fun updateWorkOrder(workOrder: WorkOrder) {

        this.workOrder = workOrder

        val reportBGTint =
            if(this.workOrder!!.serviceDescription.isNotEmpty()){
                if(this.workOrder!!.hours.isNullOrEmpty()){
                    if(this.workOrder!!.material.isNullOrEmpty()){
                        R.color.fontColorSoft
                    }else{
                        R.color.colorPrimary
                    }
                }else{
                    R.color.colorPrimary
                }
            }else{
                R.color.fontColorSoft
            }

        binding?.reviewAndClose?.backgroundTintList = ColorStateList.valueOf(requireContext().getColor(reportBGTint))
        binding?.reviewAndClose?.isEnabled =  this.workOrder?.serviceDescription?.isNotEmpty() == true &&
                (this.workOrder?.hours?.isNotEmpty() == true ||
                        this.workOrder?.material?.isNotEmpty() == true)

    }

    /**
     * Only re-registers the listeners; it does not re-read the work order or the account.
     */
    override fun shouldReload() {
        this.initListeners()
    }

    /**
     * loadData rebuilds the pager on tab 1, so the worked hours tab (index 2) is selected again
     * afterwards.
     */
    override fun shouldReloadHoursList() {
        this.loadData()
        binding?.viewPager?.currentItem = 2
    }

    /**
     * Same as above for the used items tab, index 3.
     */
    override fun shouldReloadMaterialsList() {
        this.loadData()
        binding?.viewPager?.currentItem = 3

    }

    /**
     * Dropping the binding releases the destroyed views; later binding accesses do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Called from the closing preview. On success with a file path it opens the PDF viewer with a
     * description and recipients; otherwise it shows a toast. Either way it then clears the
     * current bulletin and pops the whole back stack.
     */
    override fun presentPDFVisor(context: Context, webViews: ArrayList<WebView>, linkedOrderId: String?) {
        if(this.workOrder == null) return

        WorkOrderHistoryController.saveAndSendWorkOrder(requireActivity(), context, this.workOrder!!, webViews, linkedOrderId = linkedOrderId, callback = { success: Boolean, filePath: String? ->
            if(success && filePath != null){

                val accountName = this.workOrder!!.customerInformation?.mainName ?: ""
                var workOrderCodes = WorkOrderRepository.getServerCodes(this.workOrder!!.id)
                workOrderCodes = if(workOrderCodes.isNotEmpty()) workOrderCodes else ""
                // For example, mainName "north yard" with server codes "A17" gives "NORTH YARD / "
                // followed by the Workorder string, then "-A17".
                val description = "${accountName.uppercase()} / ${getString(R.string.Workorder)}-${workOrderCodes}"

                // Looks the order up by currentBulletinID, which works only because this runs
                // before clearCurrentBulletin below; if no order is found, an empty list is used.
                val clientEmail = WorkOrderController.sharedInstance().find(GUID = WorkOrderController.sharedInstance().currentBulletinID)?.contactInformation?.getFirstAvailableEmail() ?: arrayListOf()
                // The CC recipients come from the user's work-order email settings.
                val emails = UserSettings.workOrderEmails()
                PdfViewerFrg(filePath, getString(R.string.Workorder), description, clientEmail, emailCCRecipients = emails).show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
            }else{
                CustomToast.make(requireContext(), getString(R.string.Couldnt_save_and_upload_work_order_file))
            }
            WorkOrderController.sharedInstance().clearCurrentBulletin()
            parentFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        })

    }

}
