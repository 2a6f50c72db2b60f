/*
 * Shows the last page of a lead-conversion pager: a read-only list of what the conversion will
 * create or link, and a save action that posts the conversion. A parent calls setInfo to store the
 * lead GUID, the chosen contact and prospect, an optional opportunity, a task flag and a
 * relation-to-user map. loadData turns that state into summary rows when the view is created and
 * whenever the page becomes menu-visible. Saving builds a JSON body from the same state and sends
 * it through LeadController; on success it validates the login, starts a light background sync,
 * asks listener to reload and dismisses the pager, while the back arrow hands the state back to
 * the first page.
 */
package net.alvedor.repcamp.ui.leads.detail.convert.pages

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SynchLevel
import net.alvedor.repcamp.api.SynchMode
import net.alvedor.repcamp.api.SynchroController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.databinding.LeadConvertSummaryFragmentBinding
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.leads.detail.convert.LeadAccountItem
import net.alvedor.repcamp.ui.leads.detail.convert.LeadContact
import net.alvedor.repcamp.ui.leads.detail.convert.LeadUpdatePagerData
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.NetworkUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * All three listeners are nullable and are always called with ?., so a missing listener silently
 * skips its step (reload, passing data back, or pager navigation).
 */
class LeadConvertSummaryForm(val listener: LeadConvertSummaryInterface?, val updateListener: LeadUpdatePagerData?,
    val pagerListener: FullScreenViewPagerListener?
) : FormDialogFragment() {

    /**
     * Nulled in onDestroyView, which is why every access goes through binding?. and late network
     * callbacks simply skip their UI updates.
     */
    private var _binding: LeadConvertSummaryFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Empty until setInfo runs; it is passed unchanged to the conversion request.
     */
    private var leadGUID = ""
    private var newContact: LeadContact?= null
    private var newAccount: LeadAccountItem?= null
    private var newOpportunity: Opportunity ?= null
    private var assignLeadTasks = false
    private var jumpToFirstPage = false
    /**
     * Keys are relation codes matched against AccountController.getUserRelations, values are user
     * GUIDs looked up with RepController.find; they are sent as reps only for a newly created
     * prospect.
     */
    private var userRelationsUsers = hashMapOf<String, String>()
    /**
     * Set just before the request goes out and cleared only when the response carries an "Error"
     * key.
     */
    private var isConverting = false

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Rebuilds the summary each time the page is flagged visible, so it reflects whatever
        // setInfo last stored rather than the state at view creation.
        if(menuVisible)  { loadData() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object :  Dialog(requireContext(), theme) {
            /**
             * System back dismisses the whole dialog; only the toolbar arrow below passes the
             * edited selection back to the first page.
             */
            override fun onBackPressed() { dialog?.dismiss() }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = LeadConvertSummaryFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        loadData()
    }

    private fun setToolbar(){
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener {
            // Sends the current selection back first so the earlier page keeps it after
            // navigation.
            updateListener?.updateFirstPager(newContact, newAccount, newOpportunity, assignLeadTasks)
            // jumpToFirstPage comes from setInfo and picks between returning to page 0 and
            // stepping back one page.
            if(jumpToFirstPage){
                pagerListener?.jumpToPage(0)
            } else {
                pagerListener?.goBack()
            }
        }
        binding?.toolbar?.title = getString(R.string.Summary)
        binding?.toolbar?.inflateMenu(R.menu.form_menu)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        // Only the save item starts a conversion, but the listener returns true for every item, so
        // all menu clicks are consumed.
        binding?.toolbar?.setOnMenuItemClickListener { item -> if(item?.itemId == R.id.save_btt){ convertLead() }; true }
    }

    private fun convertLead(){

        // Each flag is 1 or 0; e.g. a new account, an existing contact, no opportunity and no task
        // linking give prospect 1, contact 0, opportunity 0, task 0.
        val createNewProspect = if(newAccount?.isNew == true) 1 else 0
        val createNewContact = if(newContact?.isNew == true) 1 else 0
        // Unlike the account and contact, any non-null opportunity counts as new.
        val createNewOpportunity = if(newOpportunity == null) 0 else 1
        val createNewTasks= if(assignLeadTasks) 1 else 0

        val prospect = JsonObject()
        prospect.addProperty("convert", createNewProspect)

        val contact = JsonObject()
        contact.addProperty("convert", createNewContact)

        val opportunity = JsonObject()
        opportunity.addProperty("convert", createNewOpportunity)

        val task = JsonObject()
        task.addProperty("convert", createNewTasks)


        //Add data to entities to be linked
        if(newAccount != null){
            // A new prospect carries one rep entry per relation, e.g. {"mgr": "g1"} becomes
            // {"relation":"mgr","_id":"g1"}; an existing one carries only its GUID; with no
            // account, only "convert": 0 is sent.
            if(newAccount?.isNew == true) {
                val reps = JsonArray()
                userRelationsUsers.forEach {
                    val rep = JsonObject()
                    rep.addProperty("relation", it.key); rep.addProperty("_id", it.value)
                    reps.add(rep)
                }
                prospect.add("reps", reps)
            } else {
                prospect.addProperty("_id", newAccount?.accountItem?.GUID)
            }
        }

        if(newContact != null){
            if(newContact?.isNew == true) {
                val reps = JsonArray()
                val rep = JsonObject()
                // A new contact gets the logged-in user's rep GUID as its only rep.
                rep.addProperty("_id", RepController.getRepFromLoggedInUser()!!.GUID)
                reps.add(rep)
                contact.add("reps", reps)
            } else {
                contact.addProperty("_id", newContact?.contact?.GUID)
            }
        }

        if(newOpportunity != null){
            val reps = JsonArray()
            val rep = JsonObject()
            // The opportunity owner GUID is sent as the sole rep, whether or not it is empty.
            rep.addProperty("_id", newOpportunity!!.ownerGUID)
            reps.add(rep)
            opportunity.add("reps", reps)
        }

        //Create main json
        val jsonBody = JsonObject()
        // Final shape is
        // {"contact":{...},"prospect":{...},"opportunity":{...},"task":{"convert":n}}, each
        // section always carrying its convert flag.
        jsonBody.add("contact", contact)
        jsonBody.add("prospect", prospect)
        jsonBody.add("opportunity", opportunity)
        jsonBody.add("task", task)

        convertLead(leadGUID, jsonBody)

    }

    private fun convertLead(leadGUID: String, params: JsonObject){
        // Ignores repeated save taps while a request is in flight.
        if(isConverting) return

        //Validate network connection
        if(!NetworkUtils.isConnectedToNetwork(requireContext())){
            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.There_is_no_connection),
                getString(R.string.Need_internet_convert_lead)
            )
            return
        }

        isConverting = true
        // Captured now so the later validate callback still has a context even if the fragment has
        // detached by then.
        val appContext = requireContext().applicationContext
        binding?.progressBar?.visibility = View.VISIBLE

        LeadController.sharedInstance().convertLead(leadGUID, params
        ) { responseDic -> responseDic!!

            binding?.progressBar?.visibility = View.GONE

            // A response without an "Error" key is treated as success; any other key containing
            // "err" in any letter case is still collected as a warning, e.g.
            // {"contactErr":"a","taskErr":"b"} passes "a" and then "b" to separateTextBy with a
            // blank-line separator.
            if(!responseDic.keySet().contains("Error")){
                var errorDescription = ""
                responseDic.keySet().forEach { error ->
                    if(error.lowercase().contains("err")){
                        errorDescription = separateTextBy(errorDescription, (responseDic.get(error)?.asString) ?: "no_err", "\n\n")
                    }
                }
                // Warnings are shown, but sync and dismissal still go ahead; isAdded keeps
                // requireContext from throwing once the fragment is detached.
                if(errorDescription.isNotEmpty() && isAdded){
                    GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), errorDescription)
                }

                //Sync data
                LoginController.sharedInstance().validate(appContext) { userCompanyValidate ->

                    if(userCompanyValidate.success){
                        SynchroController.sharedInstance().prepareFoySync(SynchMode.background, SynchLevel.light)
                        SynchroController.sharedInstance().syncData()
                        listener?.shouldReload()
                    } else {
                        if(isAdded) CustomToast.make(requireContext(), getString(R.string.Couldnt_convert_lead))
                    }

                    //Close pager
                    pagerListener?.dismiss()
                }
            } else {
                // Cleared only here, so the user can fix the problem and save again.
                isConverting = false
                //show error
                if(isAdded) GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), responseDic.get("Error").asString)
            }
        }
    }

    private fun loadData(){

        // Runs on the main thread with no suspension points, so the rows are built synchronously
        // in a fresh list on every call.
        MainScope().launch {

           // Row order is contact, prospect, relation assignments, opportunity and its owner, then
           // the task note.
           val summaryList = ArrayList<LeadConvertSummaryObj>()

            //Contact entity
            newContact?.contact?.let { contact ->
                if(newContact?.isNew == true){
                    val text = String.format(getString(R.string.The_contact_xxx_will_be_created), contact.getName())
                    summaryList.add(
                        LeadConvertSummaryObj(
                            text = text
                        )
                    )
                } else {
                    val text = String.format(getString(R.string.Will_relate_to_existent_contact_xxx), contact.getName())
                    summaryList.add(
                        LeadConvertSummaryObj(
                            text = text
                        )
                    )
                }
            }

            //Prospect entity
            newAccount?.accountItem?.let { prospect ->
                if(newAccount?.isNew == true){
                    val text = String.format(getString(R.string.The_prospect_xxx_will_be_created), prospect.title)
                    summaryList.add(
                        LeadConvertSummaryObj(
                            text = text
                        )
                    )
                } else {
                    val text = String.format(getString(R.string.Will_relate_to_existent_prospect_xxx), prospect.title)
                    summaryList.add(
                        LeadConvertSummaryObj(
                            text = text
                        )
                    )
                }
            }

            //Add user relations
            userRelationsUsers.forEach {
                // A relation produces a row only when both the user GUID resolves to a rep and the
                // relation code exists in the account's relation list; otherwise it is skipped
                // silently.
                val user = RepController.find(it.value)
                if(user != null){
                    AccountController.getUserRelations().find { rel -> rel.code == it.key }?.let { relation ->
                        val text = String.format(getString(R.string.xxx_assigned_to_xxx), relation.name, user.getName())
                        summaryList.add(
                            LeadConvertSummaryObj(
                                text = text,
                                showUserImage = true
                            )
                        )
                    }
                }
            }

            //Opportunity entity
            newOpportunity?.let { opportunity ->
                val text = String.format(getString(R.string.The_opportunity_xxx_will_be_created), opportunity.subject)
                summaryList.add(
                    LeadConvertSummaryObj(
                        text = text
                    )
                )

                //Display assigned owner
                if(opportunity.ownerGUID.isNotEmpty()){
                    // The owner row appears only for a non-empty GUID that resolves to a known
                    // rep.
                    val owner = RepController.find(opportunity.ownerGUID)
                    if(owner != null){
                        val text = String.format(
                            getString(R.string.xxx_assigned_to_xxx), getString(R.string.Opportunity), owner.getName()
                        )
                        summaryList.add(
                            LeadConvertSummaryObj(
                                text = text
                            )
                        )
                    }
                }
            }

            if(assignLeadTasks){
                summaryList.add(
                    LeadConvertSummaryObj(
                        text = getString(R.string.Link_lead_pending_tasks_to_new_entities)
                    )
                )
            }

            // Replaces the adapter on each rebuild; if the view is already gone the list is simply
            // not updated.
            binding?.list?.adapter = LeadConvertSummaryAdapter(requireContext(), summaryList)
        }
    }

    /**
     * Only stores state; loadData and the conversion both read these fields, so this must run
     * before the page is shown or saved. jumpToFirstPage is the one argument without a default.
     */
    fun setInfo(leadGUID: String, newContact: LeadContact? = null, newAccount: LeadAccountItem? = null,
        newOpportunity: Opportunity? = null, assignLeadTasks: Boolean = false, userRelationsUsers: HashMap<String, String> = hashMapOf(),
        jumpToFirstPage: Boolean
    ) {
        this.leadGUID = leadGUID
        this.newContact = newContact
        this.newAccount = newAccount
        this.newOpportunity = newOpportunity
        this.assignLeadTasks = assignLeadTasks
        this.jumpToFirstPage = jumpToFirstPage
        this.userRelationsUsers = userRelationsUsers
    }

    //region Overriden Methods

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept alive by this fragment.
        _binding = null
    }

    //endregion

    interface LeadConvertSummaryInterface {
        /**
         * Called only after a successful conversion whose login validation also succeeded, just
         * before the pager is dismissed.
         */
        fun shouldReload()
    }
}
