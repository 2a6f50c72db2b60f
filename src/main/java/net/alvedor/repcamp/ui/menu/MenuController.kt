/*
 * Fills an Android navigation Menu and builds a list of quick-create shortcuts, based on what the
 * logged-in user may do. Both methods ask LoginController.sharedInstance().hasPermissions about
 * each entry at call time and keep no state of their own. Their output therefore reflects the
 * permissions in place when they run. setMenuItems writes straight into the Menu it is given: a
 * few top-level entries, then five titled submenus. getMenuQuickItems returns a new list of
 * MenuQuickItem values, and each QuickMenuAction tells the caller which create flow the shortcut
 * stands for. The reports and portal entries are gated on the UserSettings integration type
 * instead of a permission.
 */
package net.alvedor.repcamp.ui.menu

import android.content.Context
import android.view.Menu
import androidx.core.content.ContextCompat
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * Singleton object with no fields, so both methods can be called directly on it from any screen.
 */
object MenuController {
    /**
     * Only appends and never clears the menu, so a second call on the same Menu adds every entry
     * again. Every item uses group 0 and order 0, so the on-screen order follows the order of
     * these add calls.
     */
    fun setMenuItems(context: Context, menu: Menu) {
        // Dashboard and quick actions are added for every user, with no permission check.
        menu.add(0, R.id.nav_dashboard, 0, context.getString(R.string.Dashboard))
            .setIcon(ContextCompat.getDrawable(context, Icons.lineChart.drawable ))

        menu.add(0, R.id.nav_quick_actions, 0, context.getString(R.string.Quick_action))
            .setIcon(ContextCompat.getDrawable(context, Icons.flash.drawable ))

        // The entry appears when either view permission is present, and the label names whichever
        // kinds are visible. For example, task_View alone gives the Tasks string, while both
        // permissions give the Tasks and Appointments strings joined by " & ".
        if(LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View)){
            menu.add(
                0, R.id.nav_tasks,0,
                when {
                    (LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) -> {
                        context.getString(R.string.Tasks)+" & "+context.getString(R.string.Appointments)
                    }
                    LoginController.sharedInstance().hasPermissions(Permission.task_View) -> {
                        context.getString(R.string.Tasks)
                    }
                    LoginController.sharedInstance().hasPermissions(Permission.appointment_View) -> {
                        context.getString(R.string.Appointments)
                    }
                    else -> {
                        ""
                    }
                }
            )  .setIcon(ContextCompat.getDrawable(context, Icons.taskTodoFilled.drawable ))
        }

        // Synchronization is also added for every user, between the tasks entry and the first
        // section.
        menu.add(0, R.id.nav_synchro, 0, context.getString(R.string.Synchronization))
            .setIcon(ContextCompat.getDrawable(context, Icons.synch.drawable  ))

        // The section header is created before its permission checks run, so it is added even when
        // none of the items below qualify. Kotlin's uppercase() is locale-invariant.
        val mAccountsSubMenu = menu.addSubMenu(context.getString(R.string.Accounts).uppercase())
        // A single entry covers both customers and prospects. Each label part is an empty string
        // when its view permission is missing: with only customer_View, text1 carries the Accounts
        // string and string is empty.
        if(LoginController.sharedInstance().hasPermissions(Permission.customer_View) || LoginController.sharedInstance().hasPermissions(Permission.prospect_View)){
            mAccountsSubMenu.add(
                0,
                R.id.nav_accounts,
                0,
                separateTextBy(
                    separator =" & ",
                    text1 = if (LoginController.sharedInstance().hasPermissions(Permission.customer_View)) context.getString(R.string.Accounts) else "",
                    string = if (LoginController.sharedInstance().hasPermissions(Permission.prospect_View)) context.getString(R.string.pager_prospects)
                    else ""
                )
            ).setIcon(ContextCompat.getDrawable(context,Icons.accountsFilled.drawable  ))
        }
        // Contacts sits in the accounts section and needs only contact_View, independent of the
        // entry above.
        if(LoginController.sharedInstance().hasPermissions(Permission.contact_View)) {
            mAccountsSubMenu.add(
                0,
                R.id.nav_contacts,
                0,
                context.getString(R.string.Contacts)
            ).setIcon(ContextCompat.getDrawable(context,Icons.contactsFilled.drawable ))
        }

        // In the sales section, opportunities and catalog follow view permissions, while the cart
        // and archive entries follow create permissions.
        val mOrderSubMenu = menu.addSubMenu(context.getString(R.string.Sales).uppercase())

        if(LoginController.sharedInstance().hasPermissions(Permission.opportunity_View)) {
            mOrderSubMenu.add(
                0,
                R.id.nav_opportunities,
                0,
                context.getString(R.string.Opportunities)
            ).setIcon(ContextCompat.getDrawable(context,Icons.opportunities.drawable ))
        }

        if(LoginController.sharedInstance().hasPermissions(Permission.product_View)) {
            mOrderSubMenu.add(
                0,
                R.id.nav_catalog,
                0,
                context.getString(R.string.Catalog)
            ).setIcon(ContextCompat.getDrawable(context,Icons.catalog.drawable ))
        }

        // The label reflects what the user can create. Both permissions give Cart, order_Create
        // alone gives Current order, and quote_Create alone gives Current quote.
        if(LoginController.sharedInstance().hasPermissions(Permission.order_Create) || LoginController.sharedInstance().hasPermissions(Permission.quote_Create)){
            mOrderSubMenu.add(
                0,
                R.id.nav_cart,
                0,
                when{
                    (LoginController.sharedInstance().hasPermissions(Permission.order_Create) && LoginController.sharedInstance().hasPermissions(Permission.quote_Create)) -> {
                        context.getString(R.string.Cart)
                    }
                    LoginController.sharedInstance().hasPermissions(Permission.order_Create) -> {
                        context.getString(R.string.Current_order)
                    }
                    LoginController.sharedInstance().hasPermissions(Permission.quote_Create) -> {
                        context.getString(R.string.Current_quote)
                    }
                    else -> {""}
                }
            ).setIcon(ContextCompat.getDrawable(context, Icons.shoppingCartFilled.drawable ))
        }

        // Uses the same condition as the cart entry, so the outbox archive appears exactly when
        // the cart does.
        if(LoginController.sharedInstance().hasPermissions(Permission.order_Create) || LoginController.sharedInstance().hasPermissions(Permission.quote_Create)) {
            mOrderSubMenu.add(
                0,
                R.id.nav_order_archive,
                0,
                context.getString(R.string.Outbox_Archive)
            ).setIcon(ContextCompat.getDrawable(context,Icons.sendToCloudFilled.drawable ))
        }

        // The marketing header is added regardless of the lead and campaign checks that follow.
        val mMarketingSubMenu = menu.addSubMenu(context.getString(R.string.Marketing).uppercase())
        if(LoginController.sharedInstance().hasPermissions(Permission.lead_View)) {
            mMarketingSubMenu.add(0, R.id.nav_leads, 0, context.getString(R.string.Leads))
                .setIcon(ContextCompat.getDrawable(context,Icons.leadsFilled.drawable ))
        }

        if(LoginController.sharedInstance().hasPermissions(Permission.Campaign_View)) {
            mMarketingSubMenu.add(
                0,
                R.id.nav_campaign_activities,
                0,
                context.getString(R.string.Campaign_activities)
            ).setIcon(ContextCompat.getDrawable(context,Icons.commercialFilled.drawable ))
        }

        // In the service section, the current work order needs workOrder_Create and the archive
        // needs workOrder_View. The two checks are independent, so a user may see one without the
        // other.
        val mServiceSubMenu = menu.addSubMenu(context.getString(R.string.sales_service).uppercase())
        if(LoginController.sharedInstance().hasPermissions(Permission.case_View)) {
            mServiceSubMenu.add(0, R.id.nav_cases, 0, context.getString(R.string.Cases))
                .setIcon(ContextCompat.getDrawable(context,Icons.casesFilled.drawable ))
        }

        if(LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)) {
            mServiceSubMenu.add(
                0,
                R.id.nav_current_workorder,
                0,
                context.getString(R.string.Current_workorder)
            ).setIcon(ContextCompat.getDrawable(context,Icons.workOrderFilled.drawable ))
        }

        if(LoginController.sharedInstance().hasPermissions(Permission.workOrder_View)) {
            mServiceSubMenu.add(
                0,
                R.id.nav_workorder_archive,
                0,
                context.getString(R.string.Workorder_archive)
            ).setIcon(ContextCompat.getDrawable(context,Icons.sendToCloudFilled.drawable ))
        }


        // This is the last section, and the settings entry at its end is added for every user.
        val mOtherSubMenu = menu.addSubMenu(context.getString(R.string.Other).uppercase())

        if(LoginController.sharedInstance().hasPermissions(Permission.media_View)) {
            mOtherSubMenu.add(
                0,
                R.id.nav_media,
                0,
                context.getString(R.string.Media)
            ).setIcon(ContextCompat.getDrawable(context, Icons.folderFilled.drawable))
        }

        // Reports depend only on the integration type, not on any permission.
        if(UserSettings.integrationType() == IntegrationType.alvedor) {
            mOtherSubMenu.add(
                0,
                R.id.nav_reports,
                0,
                context.getString(R.string.Reports)
            ).setIcon(ContextCompat.getDrawable(context,Icons.accountingFilled.drawable ))
        }
        // This also needs a non-null urlPrek, so Alvedor users without that URL get no portal
        // entry. The label is a literal and is not localized.
        if(UserSettings.integrationType() == IntegrationType.alvedor && UserSettings.urlPrek() != null) {
            mOtherSubMenu.add(
                0,
                R.id.nav_prek,
                0,
                "Portal PREK"
            ).setIcon(ContextCompat.getDrawable(context, Icons.portalFilled.drawable ))
        }
        // Added unconditionally, so the Other section always has at least this item and settings
        // stays reachable with any permission set.
        mOtherSubMenu.add(0, R.id.nav_settings, 0, context.getString(R.string.action_settings))
            .setIcon(ContextCompat.getDrawable(context, Icons.settingsFilled.drawable))

    }

    /**
     * Returns a new list on each call, with one shortcut per granted create permission in the
     * fixed order below. A user with none of these permissions gets an empty list. The activity
     * and case_ actions are never produced here.
     */
    fun getMenuQuickItems(context : Context) : ArrayList<MenuQuickItem>{
        val list = arrayListOf<MenuQuickItem>()

        if(LoginController.sharedInstance().hasPermissions(Permission.prospect_Create))
            // Icons here are direct drawable resource ids, unlike the Icons helper used for the
            // navigation menu.
            list.add(MenuQuickItem(context.getString(R.string.Prospect),R.drawable.bussiness_building_png,QuickMenuAction.prospect))

        if(LoginController.sharedInstance().hasPermissions(Permission.lead_Create))
            list.add(MenuQuickItem(context.getString(R.string.Lead),R.drawable.id_documents_png,QuickMenuAction.lead))

        if(LoginController.sharedInstance().hasPermissions(Permission.contact_Create))
            list.add(MenuQuickItem(context.getString(R.string.contact),R.drawable.address_book_png,QuickMenuAction.contact))

        if(LoginController.sharedInstance().hasPermissions(Permission.opportunity_Create))
            list.add(MenuQuickItem(context.getString(R.string.Opportunity),R.drawable.goal_png,QuickMenuAction.opportunity))

        // Order and quote share the same drawable and differ only in title and action, so callers
        // must tell them apart by the action.
        if(LoginController.sharedInstance().hasPermissions(Permission.order_Create))
            list.add(MenuQuickItem(context.getString(R.string.Order),R.drawable.create_order_png,QuickMenuAction.order))

        if(LoginController.sharedInstance().hasPermissions(Permission.quote_Create))
            list.add(MenuQuickItem(context.getString(R.string.Quote),R.drawable.create_order_png,QuickMenuAction.quote))

        if(LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create))
            list.add(MenuQuickItem(context.getString(R.string.Workorder),R.drawable.agreement_png,QuickMenuAction.workOrder ))

        // A customer note needs customer_Note_Create and maps to note_customer.
        if(LoginController.sharedInstance().hasPermissions(Permission.customer_Note_Create))
            list.add(MenuQuickItem(context.getString(R.string.Note),R.drawable.note_png,QuickMenuAction.note_customer ))

        if(LoginController.sharedInstance().hasPermissions(Permission.task_Create))
            list.add(MenuQuickItem(context.getString(R.string.task),R.drawable.task_png,QuickMenuAction.task))

        if(LoginController.sharedInstance().hasPermissions(Permission.appointment_Create))
            list.add(MenuQuickItem(context.getString(R.string.appointment),R.drawable.add_appointment_png,QuickMenuAction.appointment))

        return list

    }
}
