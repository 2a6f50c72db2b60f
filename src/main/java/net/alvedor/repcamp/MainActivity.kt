package net.alvedor.repcamp

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewAnimationUtils
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.navigation.NavigationView
import java.io.File
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.synchroControllerdidFinish
import net.alvedor.repcamp.databinding.MainActivityBinding
import net.alvedor.repcamp.databinding.NavHeaderMainBinding
import net.alvedor.repcamp.ui.activityCampaigns.list.CampaignActivitiesListFrg
import net.alvedor.repcamp.ui.cart.pager.CartFrg
import net.alvedor.repcamp.ui.cases.list.CasesListFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.generic.notifications.NotificationInfo
import net.alvedor.repcamp.ui.generic.storage.StorageFrg
import net.alvedor.repcamp.ui.leads.list.LeadsListFrg
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.menu.ApplicationArea
import net.alvedor.repcamp.ui.menu.MenuController
import net.alvedor.repcamp.ui.opportunities.list.OpportunitiesListFrg
import net.alvedor.repcamp.ui.ordersHistory.controllers.list.OrdersHistoryFrg
import net.alvedor.repcamp.ui.dashboard.DashboardMainFrg
import net.alvedor.repcamp.ui.quickActions.QuickActionsFrg
import net.alvedor.repcamp.ui.synchro.SynchFrg
import net.alvedor.repcamp.ui.tasks.detail.TaskDetailFrg
import net.alvedor.repcamp.ui.tasks.list.TaskListFrg
import net.alvedor.repcamp.utils.ImageUtils
import net.alvedor.repcamp.utils.extensions.getInitials
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosts every screen after sign-in: a drawer built by MenuController, the shared toolbar and one
 * content frame that screens replace through replaceFragment.
 */
open class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var binding: MainActivityBinding

    companion object {
        /**
         * While true, Back is handed to the showing screen as a BackButtonEvent (ending its
         * selection mode) instead of leaving it. It is cleared by that Back press.
         */
        var stopFromGoingBack = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appBarMain.toolbar)

        binding.navView.setNavigationItemSelectedListener(this)
        setDrawerContent()
        setMenuButtonAsBackButton(false)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    binding.drawerLayout.isDrawerOpen(GravityCompat.START) -> binding.drawerLayout.closeDrawer(GravityCompat.START)
                    stopFromGoingBack -> {
                        stopFromGoingBack = false
                        EventBus.getDefault().post(BackButtonEvent(true))
                    }
                    else -> {
                        // The default handling pops the fragment back stack, or leaves the app
                        // when it is empty.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        })

        if (savedInstanceState == null) {
            // A device short of free space opens on the out-of-storage screen instead.
            if (AppDelegate().checkIfDeviceOverCapacity()) {
                replaceFragment(StorageFrg(), false)
            } else {
                openArea(R.id.nav_dashboard)
                // A company that was never synced opens on the synchronization screen.
                if (LoginController.sharedInstance().loggedInCompany?.serverDateLastSync == null) openArea(R.id.nav_synchro)
            }
            openReminder(intent)
        }
    }

    /**
     * A tapped reminder arrives (through SplashScreenAct) with the "bundle" of its alarm; its task
     * opens over the first screen.
     */
    private fun openReminder(intent: Intent) {
        @Suppress("DEPRECATION")
        val info = intent.getBundleExtra("bundle")?.getSerializable("notification") as? NotificationInfo ?: return
        val task = TaskController.sharedInstance().find(info.guid) ?: return
        replaceFragment(TaskDetailFrg(task), true)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    // region Drawer
    /**
     * Fills the drawer: MenuController's sections and items (gated by the user's permissions),
     * the company header and the user footer.
     */
    private fun setDrawerContent() {
        binding.navView.menu.clear()
        MenuController.setMenuItems(this, binding.navView.menu)

        val loginController = LoginController.sharedInstance()
        val company = loginController.loggedInCompany
        val user = loginController.loggedInUser

        val header = NavHeaderMainBinding.bind(binding.navView.getHeaderView(0))
        header.menuCurrentCompanyName.text = company?.name ?: ""
        if (company != null) {
            val logo = File(FilesAndMedia.getGenericDocPath() + "/" + company.companyUserGUID + "_logo." + company.getLogoExt())
            ImageUtils.loadImage(this, logo.absolutePath, R.drawable.cover_company, header.companyLogo)
        }
        // Another company of the same user is picked on the login screen.
        header.changeCompanyBtt.setOnClickListener {
            startActivity(Intent(this, LoginAct::class.java).putExtra("userGUID", user?.userGUID ?: ""))
            finish()
        }

        binding.navFooter.menuUserLoggedInName.text = user?.getName() ?: ""
        binding.navFooter.menuUserLoggedInEmail.text = user?.email ?: ""
        binding.navFooter.userAvatarInitials.text = (user?.getName() ?: "").getInitials()
        binding.navFooter.cardView.setOnClickListener { askToSignOut() }
    }

    private fun askToSignOut() {
        CustomAlertDialog(this).apply {
            setTitle(getString(R.string.Sign_out))
            setMessage(getString(R.string.Do_you_want_to_sign_out))
            cancelButton(getString(R.string.Cancel)) {}
            negativeButton(getString(R.string.Sign_out)) {
                AppDelegate().switchDrawerCenterWindow(this@MainActivity, ApplicationArea.signOut)
                finish()
            }
            show()
        }
    }

    private fun openArea(itemId: Int) {
        binding.navView.menu.findItem(itemId)?.let { onNavigationItemSelected(it) }
    }

    /**
     * Each drawer item opens its screen as the new root of the content frame; dialog screens are
     * shown over the current one.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        // Drawer routing table, one line per nav_* item: a screen becomes the new root of the
        // content frame; a dialog screen is shown over the current one and left unchecked.
        when (item.itemId) {
            R.id.nav_dashboard -> replaceFragment(DashboardMainFrg(), false, clearStack = true)
            R.id.nav_quick_actions -> { QuickActionsFrg().show(supportFragmentManager.beginTransaction(), QuickActionsFrg.TAG); return true }
            R.id.nav_tasks -> replaceFragment(TaskListFrg(), false, clearStack = true)
            R.id.nav_synchro -> { SynchFrg().show(supportFragmentManager.beginTransaction(), SynchFrg.TAG); return true }
            R.id.nav_opportunities -> replaceFragment(OpportunitiesListFrg(), false, clearStack = true)
            R.id.nav_catalog -> replaceFragment(CatalogFrg(), false, clearStack = true)
            R.id.nav_cart -> replaceFragment(CartFrg(), false, clearStack = true)
            R.id.nav_order_archive -> replaceFragment(OrdersHistoryFrg().also { it.setUpVC(null, null, true) }, false, clearStack = true)
            R.id.nav_leads -> replaceFragment(LeadsListFrg(), false, clearStack = true)
            R.id.nav_campaign_activities -> replaceFragment(CampaignActivitiesListFrg(), false, clearStack = true)
            R.id.nav_cases -> replaceFragment(CasesListFrg(), false, clearStack = true)
            R.id.nav_media -> replaceFragment(net.alvedor.repcamp.ui.media.MediaFrg(), false, clearStack = true)
            R.id.nav_settings -> replaceFragment(net.alvedor.repcamp.ui.settings.SettingsFrg(), false, clearStack = true)
            R.id.nav_prek -> replaceFragment(net.alvedor.repcamp.ui.prek.PrekFrg(), false, clearStack = true)
            R.id.nav_reports -> replaceFragment(net.alvedor.repcamp.ui.reports.list.ReportsListFrg(), false, clearStack = true)
            R.id.nav_accounts -> replaceFragment(net.alvedor.repcamp.ui.accounts.list.AccountsPagerFrg(), false, clearStack = true)
            R.id.nav_contacts -> replaceFragment(net.alvedor.repcamp.ui.contacts.list.ContactsListFrg(), false, clearStack = true)
            R.id.nav_current_workorder -> replaceFragment(net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg(), false, clearStack = true)
            R.id.nav_workorder_archive -> replaceFragment(net.alvedor.repcamp.ui.workOrderHistory.list.WorkOrderHistoryFrg().also { it.setUpVC(null, true) }, false, clearStack = true)
            else -> return false
        }
        binding.navView.setCheckedItem(item)
        return true
    }

    fun lockDrawer() {
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun unlockDrawer() {
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }
    // endregion

    // region Navigation
    /**
     * Shows fragment in the content frame.
     * @param tag back stack entry name
     * @param animated slides the screens in and out
     * @param shouldOpenDrawer false keeps the drawer locked on the new screen
     * @param opacityTransition fades instead of sliding
     * @param clearStack empties the back stack first, so the screen becomes the new root
     */
    fun replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean,
        tag: String? = null,
        animated: Boolean = true,
        shouldOpenDrawer: Boolean = true,
        opacityTransition: Boolean = false,
        clearStack: Boolean = false
    ) {
        binding.appBarMain.toolbar.collapseActionView()
        if (clearStack) supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        val transaction = supportFragmentManager.beginTransaction()
        if (opacityTransition) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        } else if (animated) {
            transaction.setCustomAnimations(R.anim.slide_in_left_frg, R.anim.slide_out_right_frg,
                R.anim.slide_in_right_frg, R.anim.slide_out_left_frg)
        }
        transaction.replace(R.id.content_frame, fragment)
        if (addToBackStack) transaction.addToBackStack(tag ?: fragment.javaClass.name)
        transaction.commit()

        if (shouldOpenDrawer) unlockDrawer() else lockDrawer()
    }

    /**
     * The toolbar's navigation icon goes back (true) or opens the drawer (false).
     */
    fun setMenuButtonAsBackButton(shouldShowBackButton: Boolean) {
        val toolbar = binding.appBarMain.toolbar
        toolbar.setNavigationIcon(if (shouldShowBackButton) R.drawable.left_icon else R.drawable.menu_icon)
        toolbar.navigationIcon?.setTint(resources.getColor(R.color.fontColor, theme))
        toolbar.setNavigationOnClickListener {
            if (shouldShowBackButton) onBackPressedDispatcher.onBackPressed()
            else binding.drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    /**
     * Circular reveal of the toolbar centred left of its last numberOfMenuIcon icons; growing when
     * the search expands, shrinking otherwise.
     */
    fun animateSearchToolbar(numberOfMenuIcon: Int, containsExpansion: Boolean) {
        val toolbar = binding.appBarMain.toolbar
        val width = toolbar.width -
                resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) -
                resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2
        if (!toolbar.isAttachedToWindow) return
        val reveal = ViewAnimationUtils.createCircularReveal(
            toolbar, width, toolbar.height / 2,
            if (containsExpansion) 0f else width.toFloat(),
            if (containsExpansion) width.toFloat() else 0f
        )
        reveal.duration = 250
        reveal.start()
    }
    // endregion

    /**
     * A finished synchronization may change permissions and data: the drawer is rebuilt and the
     * showing lists reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: synchroControllerdidFinish) {
        if (event.didFinish) {
            setDrawerContent()
            EventBus.getDefault().post(ShouldReloadViewEvent(true))
        }
    }
}
