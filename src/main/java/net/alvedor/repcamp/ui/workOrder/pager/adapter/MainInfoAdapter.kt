/*
 * Renders a mixed list of work-order details (section titles, account and opportunity entities,
 * related accounts, addresses and tasks) as rows of a plain list adapter. getView picks a layout
 * and a holder from the runtime type of each element in info, then hands the row to a config
 * method for that type. Edit buttons and card taps go outward: edits go to the ReloadData listener
 * and taps go to the optional OnItemClickEvents, both keyed by list position. shouldAllowEditing
 * controls whether edit buttons are shown, and task rows also read UserSettings and TaskController
 * while binding.
 */
package net.alvedor.repcamp.ui.workOrder.pager.adapter

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.card.MaterialCardView

import java.util.Locale

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.db.repositories.AccountMasterRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OpportunityItem
import net.alvedor.repcamp.domain.company.RelatedAccount
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityConfigFunctions
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.setTint
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * info holds elements of several unrelated types, and the element type alone decides how each row
 * is built. isOrder and fragmentManager are stored but not read anywhere in this class.
 */
class MainInfoAdapter(val context: Context, val info: ArrayList<Any>, val isOrder: Boolean, val shouldAllowEditing: Boolean, val fragmentManager: FragmentManager,
                      val listener: ReloadData, val onClickListener: OnItemClickEvents?): BaseAdapter() {

    /**
     * Builds each row in two passes: the first when inflates a layout and creates a matching
     * holder, and the second binds data. Both passes test the same types, so a type added to one
     * must also be added to the other.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = info[position]
        // A new row is inflated on every call, so holder fields always point at views of the
        // layout chosen for this item.
        val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View
        val holder: Any

        // Order matters only for readability here, since the listed types do not overlap. Anything
        // unlisted falls to the last branch.
        when (item) {
            is String -> {
                view = inflater.inflate(R.layout.title_cell, parent, false)
                holder = TitleViewHolder(view)
            }
            is Account, is Opportunity, is AccountItem, is OpportunityItem -> {
                view = inflater.inflate(R.layout.main_entity_cell, parent, false)
                holder = ViewHolder()
            }
            is RelatedAccount -> {
                view = inflater.inflate(R.layout.info_related_account_cell, parent, false)
                holder = RelatedAccountViewHolder(view)
            }
            is Address -> {
                view = inflater.inflate(R.layout.info_address_cell, parent, false)
                holder = AddressViewHolder(view)
            }
            is Task -> {
                view = inflater.inflate(R.layout.task_cell, parent, false)
                holder = TaskViewHolder(view)
            }
            else -> {
                // Any element type not listed above still gets an address-style layout. The second
                // when has no branch for such types, so the row stays with its layout defaults.
                view = inflater.inflate(R.layout.account_address_cell, parent, false)
                holder = AddressViewHolder(view)
            }
        }
        // The holder is stored on the row, but getView never reads a tag back.
        view.tag = holder

        // Forwards click and long click on an entity card to the item listener
        val cardCallback: (View) -> Unit = { cardView ->
            cardView.setOnClickListener {
                onClickListener?.onItemClickListener(cardView, position)
            }
            cardView.setOnLongClickListener {
                onClickListener?.onItemLongClickListener(cardView, position)
                // Returning true marks the long press as handled, so Android does not also deliver
                // a normal click for the same gesture.
                true
            }
        }

        when {
            // The holder type checks let Kotlin smart-cast holder to the concrete class that each
            // config method requires. The account and item branches need no holder because the
            // shared config functions work on the whole view.
            item is String && holder is TitleViewHolder -> configTitle(holder, item)
            // The empty string and false are passed unchanged to the shared entity config
            // functions. Their meaning is defined there.
            item is Account -> MainEntityConfigFunctions.configAccount(item, "", view, this.context, false, cardCallback)
            item is AccountItem -> MainEntityConfigFunctions.configAccountItem(item, "", view, this.context, false, cardCallback)
            item is OpportunityItem -> MainEntityConfigFunctions.configOpportunityItem(item, view, this.context, false, cardCallback)
            item is RelatedAccount && holder is RelatedAccountViewHolder -> configRelatedAccount(holder, item)
            item is Address && holder is AddressViewHolder -> configAddress(holder, item)
            item is Task && holder is TaskViewHolder -> configTask(holder, item, cardCallback)
        }
        return view
    }

    private fun configTitle(viewHolder: TitleViewHolder, title: String) {
        viewHolder.title?.text = title
    }

    /**
     * Fills an address card from the three prepared address lines, with a header chosen by address
     * type.
     */
    private fun configAddress(viewHolder: AddressViewHolder, address: Address) {

        // With a null type no header text is set, so the header keeps whatever the layout defines.
        // Types other than shipping, payment and action get the generic Address header.
        when (address.type) {
            null -> {}
            AddressType.shipping -> {
                viewHolder.headerTV?.text = this.context.getString(R.string.Shipping_address).uppercase(Locale.ROOT)
            }
            AddressType.payment -> {
                viewHolder.headerTV?.text = this.context.getString(R.string.Invoicing_address).uppercase(Locale.ROOT)
            }
            AddressType.action -> {
                viewHolder.headerTV?.text = this.context.getString(R.string.Service_address).uppercase(Locale.ROOT)
            }
            else -> {
                viewHolder.headerTV?.text = this.context.getString(R.string.Address).uppercase(Locale.ROOT)
            }
        }

        viewHolder.titleTV?.text = address.firstLine
        viewHolder.subtitleTV?.text = address.secondLine
        viewHolder.subtitle2TV?.text = address.thirdLine
        viewHolder.editBtt?.text = this.context.getString(R.string.Edit).uppercase(Locale.ROOT)
        // The description is upper-cased with Locale.ROOT, like the headers. This keeps the result
        // independent of the device language rules, for example the Turkish dotted i.
        viewHolder.bottomRightTextTV?.text = address.addressDescription.uppercase(Locale.ROOT)

        // GONE removes the button from layout, so the card collapses instead of leaving a blank
        // gap.
        if (shouldAllowEditing) {
            viewHolder.editBtt?.visibility = View.VISIBLE
        } else {
            viewHolder.editBtt?.visibility = View.GONE
        }

        // The listener is attached even when the button is hidden, but it is reachable only while
        // editing is allowed. The last argument is true when the address already holds data.
        // Tapping does nothing while the address type is null.
        viewHolder.editBtt?.setOnClickListener {
            address.type?.let { type ->
                listener.openAddressDetail(address, type, address.isEmpty().not())
            }
        }
    }

    /**
     * Resolves the account shown for a relation by its code from two sources in order: the account
     * controller first, then the local master repository.
     */
    private fun configRelatedAccount(viewHolder: RelatedAccountViewHolder, relatedAccount: RelatedAccount) {

        val accountInfo = AccountController.findItemByCode(relatedAccount.accountCode)
        val accountFromMaster = AccountMasterRepository.findByCode(relatedAccount.accountCode)

        var nameOfAccount = ""
        var lastName = ""
        var accountNumber = ""

        // The controller result wins whenever both sources find the code. If neither finds it,
        // only the name is set, to the upper-cased Not Defined text, and the surname and number
        // lines stay as empty strings.
        when {
            accountInfo != null -> {
                nameOfAccount = accountInfo.mainName
                lastName = accountInfo.secondaryName
                accountNumber = accountInfo.code
            }
            accountFromMaster != null -> {
                nameOfAccount = accountFromMaster.mainName
                lastName = accountFromMaster.secondaryName
                accountNumber = accountFromMaster.code
            }
            else -> {
                nameOfAccount = this.context.getString(R.string.Not_Defined).uppercase(Locale.ROOT)
            }
        }

        // Only the billing relation gets its own header. Every other relation value, including
        // main, is shown as a management account.
        when (relatedAccount.relation) {
            AccountMasterType.billing -> {
                viewHolder.headerTV?.text = this.context.getString(R.string.Billing_account).uppercase(Locale.ROOT)
            }
            else -> {
                viewHolder.headerTV?.text = this.context.getString(R.string.Management_account).uppercase(Locale.ROOT)
            }
        }
        viewHolder.titleTV?.text = nameOfAccount
        viewHolder.subtitleTV?.text = lastName
        viewHolder.subtitle2TV?.text = accountNumber
        viewHolder.editBtt?.text = this.context.getString(R.string.Edit).uppercase(Locale.ROOT)

        // Billing relations can never be edited from this row, even when shouldAllowEditing is
        // true.
        if (shouldAllowEditing && relatedAccount.relation != AccountMasterType.billing) {
            viewHolder.editBtt?.visibility = View.VISIBLE
        } else {
            viewHolder.editBtt?.visibility = View.GONE
        }

        // The relation is forwarded so that the selector knows which account slot to replace.
        viewHolder.editBtt?.setOnClickListener {
            listener.openAccountSelector(relatedAccount.relation)
        }
    }

    /**
     * Binds a task card: assignee, flags, related entity, creator, time balance, type, due date,
     * priority and status. Card taps are wired first through the shared callback.
     */
    private fun configTask(viewHolder: TaskViewHolder, task: Task, callBack: (View) -> Unit) {
        viewHolder.cardView?.let {
            callBack.invoke(it)
        }
        // Empty strings are passed when the assignee image or name is missing, so the helper
        // always receives non-null values.
        GeneralUtils.setImageOrInitials(
                this.context,
                task.assignee?.userUriImage ?: "",
                task.getAssignation() ?: "",
                viewHolder.assignedAvatar,
                viewHolder.assignedAvatarInitials
        )
        viewHolder.assignedName?.text = task.getAssignation()?.capitalized()
        // Appointments label the person as organizer, and all other task types label the person as
        // assigned.
        viewHolder.userType?.text = this.context.getString(if (task.type == TaskType.appointment) {
            R.string.Organizer
        } else {
            R.string.Assigned
        })
        viewHolder.code?.text = task.code

        // The icon drawables are set on every bind. Only visibility depends on the task, so hidden
        // icons still hold a drawable.
        viewHolder.privateIcon?.setImageDrawable(
            AppCompatResources.getDrawable(this.context, Icons.privateViewFilled.drawable)
        )
        viewHolder.privateIcon?.visibility = if (task.isPrivate()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        viewHolder.pinnedIcon?.setImageDrawable(
            AppCompatResources.getDrawable(this.context, Icons.pinFilled.drawable)
        )
        viewHolder.pinnedIcon?.visibility = if (task.isPinned()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        viewHolder.billableIcon?.setImageDrawable(
            AppCompatResources.getDrawable(this.context, Icons.collectedFilled.drawable)
        )

        // billable is an Int flag, and only the exact value 1 shows the icon.
        viewHolder.billableIcon?.visibility = if (task.billable == 1) {
            View.VISIBLE
        } else {
            View.GONE
        }

        viewHolder.title?.text = task.title

        val relatedName = task.relatedEntity
        val relatedCode = task.relatedEntityGUID

        // The related-entity line is written only when both the entity type and its GUID exist.
        // Otherwise the view keeps its layout text.
        if (relatedName != null && relatedCode != null) {
            val relatedText =
                TaskController.sharedInstance().getRelatedEntityTypeName(relatedName, relatedCode)
            val typeOfItem  = relatedName.getTranslation()
            // Falls back in order: the name the controller resolves, then the name stored on the
            // task, then a message that the entity is not on this device. The last text has no
            // entity type in it.
            if (relatedText != null) {
                viewHolder.relatedEntities?.text = "${this.context.getString(R.string.Task_related_to)} $typeOfItem: $relatedText"
            } else if (task.relatedEntityName.isNullOrEmpty().not()) {
                viewHolder.relatedEntities?.text = "${this.context.getString(R.string.Task_related_to)} $typeOfItem: ${task.relatedEntityName}"
            } else {
                viewHolder.relatedEntities?.text = "${this.context.getString(R.string.Task_related_to)}: ${this.context.getString(R.string.Not_downloaded_in_this_device)}"
            }
        }
        // A null creator gives an empty label rather than a Created by prefix with no name.
        viewHolder.createdLabel?.text = if (task.createdBy != null) {
            "${this.context.getString(R.string.Created_by)}: ${task.getCreator().capitalized()}"
        } else {
            ""
        }

        // When time tracking is off, both views are made INVISIBLE rather than GONE, so the card
        // keeps the same height either way.
        if (UserSettings.isTimeTrackingActive()) {
            var timeBalance = ""
            var iconColor = R.color.colorPrimary
            var timeBalanceColor = R.color.dynamicGreen
            var shouldHighlightLimit = false


            // Open tasks show the remaining balance. Completed tasks show the time spent, and also
            // the estimate when one exists.
            if (!task.isCompleted()) {
                timeBalance = GeneralUtils.secondsToHumanAsString(task.workLogTimeBalance)
                // A zero estimate shows the balance unsigned in the primary color. A null estimate
                // fails this equality test and gets the signed red or green treatment below.
                if (task.estimatedTime == 0) {
                    iconColor = R.color.colorPrimary
                    timeBalanceColor = R.color.colorPrimary

                } else {
                    iconColor = if (task.workLogTimeBalance < 0) {
                        R.color.dynamicRed
                    } else {
                        R.color.dynamicGreen
                    }
                    timeBalanceColor = if (task.workLogTimeBalance < 0) {
                        R.color.dynamicRed
                    } else {
                        R.color.dynamicGreen
                    }
                    // Example: a balance of -600 gets a leading minus and red, and +600 gets a
                    // plus and green. A balance of exactly 0 stays green with no sign.
                    if (task.workLogTimeBalance < 0) {
                        timeBalance = "-$timeBalance"
                    } else if (task.workLogTimeBalance > 0) {
                        timeBalance = "+$timeBalance"
                    }
                }
            } else {
                // This value is replaced in every branch below, so a completed task never shows
                // the raw balance.
                timeBalance = GeneralUtils.secondsToHumanAsString(task.workLogTimeBalance)
                // Without an estimate, or with a zero one, only the time spent is shown, in the
                // normal font color.
                if (task.estimatedTime != null) {
                    if (task.estimatedTime == 0 || task.estimatedTime == 0) {
                        timeBalance = "${GeneralUtils.secondsToHumanAsString(task.workLogTimeSpent)}"
                        iconColor = R.color.fontColor
                        timeBalanceColor = R.color.fontColor
                    } else {
                        // Example: 5400 seconds spent against an estimate of 3600 gives the text
                        // of spent, a slash, then the estimate. Green or red depends only on the
                        // sign of the balance.
                        timeBalance = "${GeneralUtils.secondsToHumanAsString(task.workLogTimeSpent)} / ${GeneralUtils.secondsToHumanAsString(task.estimatedTime!!)}"
                        iconColor = if (task.workLogTimeBalance < 0) {
                            R.color.dynamicRed
                        } else {
                            R.color.dynamicGreen
                        }
                        timeBalanceColor = if (task.workLogTimeBalance < 0) {
                            R.color.dynamicRed
                        } else {
                            R.color.dynamicGreen
                        }
                        // The flag tells the code below to recolor the estimate part after the
                        // text has been set.
                        shouldHighlightLimit = true
                    }
                } else {
                    timeBalance = GeneralUtils.secondsToHumanAsString(task.workLogTimeSpent)
                    iconColor = R.color.fontColor
                    timeBalanceColor = R.color.fontColor
                }
            }
            viewHolder.timeBalanceIcon?.setTint(iconColor)
            viewHolder.timeBalance?.text = timeBalance
            viewHolder.timeBalance?.setTextColor(this.context.getColor(timeBalanceColor))

            if (shouldHighlightLimit) {
                // The spannable is built from the text already shown, so it must come after the
                // text and color assignments above. The path built here must equal the tail of
                // that text exactly for the recolor to match.
                val spannable = SpannableString(viewHolder.timeBalance?.text)
                val pathsToHighlight = arrayOf("/ ${GeneralUtils.secondsToHumanAsString(task.estimatedTime!!)}")
                GeneralUtils.setColorForPath(spannable,
                        pathsToHighlight,
                        this.context.getColor(R.color.fontColor)
                )
                viewHolder.timeBalance?.text = spannable
            }

            // The icon follows the text, so a blank balance hides both while keeping their space.
            viewHolder.timeBalanceIcon?.apply {
                visibility = (if (viewHolder.timeBalance?.text.isNullOrEmpty().not()) {View.VISIBLE } else { View.INVISIBLE })
            }

            viewHolder.timeBalance?.apply {
                visibility = (if (viewHolder.timeBalance?.text.isNullOrEmpty().not()) {View.VISIBLE } else { View.INVISIBLE })
            }
        } else {
            viewHolder.timeBalanceIcon?.visibility = View.INVISIBLE
            viewHolder.timeBalance?.visibility = View.INVISIBLE
        }

        // Appointments use the appointment icon, and every other task type uses the to-do icon.
        viewHolder.typeIcon?.setImageDrawable(
            AppCompatResources.getDrawable(this.context, (if (task.type == TaskType.appointment) { Icons.appointmentFilled } else { Icons.taskTodoFilled }).drawable)
        )

        // The type icon and the due label share the overdue rule: red when overdue and the normal
        // font color otherwise.
        viewHolder.typeIcon?.setTint(if (task.isOverdue()) {
            R.color.dynamicRed
        } else {
            R.color.fontColor
        })

        viewHolder.dueLabel?.text = task.getStartDayHumanReadable()
        viewHolder.dueLabel?.setTextColor(this.context.getColor(
                if (task.isOverdue()) {
                    R.color.dynamicRed
                } else { R.color.fontColor }
            )
        )

        viewHolder.priorityIcon?.setImageDrawable(
            AppCompatResources.getDrawable(this.context, task.priority.getIcon())
        )
        // Copied to a local val so that the null check smart-casts for the lines below.
        val status = task.status
        if (status != null) {
            // The status description is first tried as a string resource name, which gives a
            // translated text. If no resource matches, the raw description is upper-cased instead.
            viewHolder.status?.text = stringFromResourcesByName(
                    this.context.resources,
                    status.description
            )?.uppercase(Locale.ROOT) ?: status.description.uppercase(Locale.ROOT)
            // The rounded background must be set before it is read back and tinted on the next
            // lines. Otherwise the tint would go to whatever background the layout had.
            viewHolder.status?.setBackgroundResource(R.drawable.background_with_25dp_radius)
            val unwrappedDrawable = viewHolder.status!!.background
            DrawableCompat.setTint(unwrappedDrawable, this.context.getColor(GeneralUtils.colourMatch(status.getColor())))
            viewHolder.status?.visibility = View.VISIBLE
        } else {
            viewHolder.status?.visibility = View.GONE
        }
    }

    override fun getCount(): Int {
        return info.size
    }
    override fun getItem(position: Int): Any {
        return info[position]
    }
    /**
     * Positions double as IDs, so IDs are stable only while info is not reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    class ViewHolder

    /**
     * Title rows need only the single title view.
     */
    private class TitleViewHolder(row: View?) {
        val title: TextView?

        init {

            this.title = row?.findViewById(R.id.title)
        }
    }

    /**
     * Holds the views of an address card. The same holder also serves the fallback layout, whose
     * matching ids are found the same way.
     */
    private class AddressViewHolder(row: View?) {

        val cardView: MaterialCardView?
        val headerTV: TextView?
        val titleTV: TextView?
        val subtitleTV: TextView?
        val subtitle2TV: TextView?
        val editBtt: TextView?
        val bottomRightTextTV: TextView?

        init {
            this.cardView = row?.findViewById(R.id.card_view)
            this.headerTV = row?.findViewById(R.id.header)
            this.titleTV = row?.findViewById(R.id.title)
            this.subtitleTV = row?.findViewById(R.id.subtitle)
            this.subtitle2TV = row?.findViewById(R.id.subtitle2)
            this.editBtt = row?.findViewById(R.id.edit)
            this.bottomRightTextTV = row?.findViewById(R.id.bottom_right)
        }
    }

    /**
     * Shares its view ids with the address holder, apart from the bottom-right text.
     */
    private class RelatedAccountViewHolder(row: View?) {

        val cardView: MaterialCardView?
        val headerTV: TextView?
        val titleTV: TextView?
        val subtitleTV: TextView?
        val subtitle2TV: TextView?
        val editBtt: TextView?

        init {
            this.cardView = row?.findViewById(R.id.card_view)
            this.headerTV = row?.findViewById(R.id.header)
            this.titleTV = row?.findViewById(R.id.title)
            this.subtitleTV = row?.findViewById(R.id.subtitle)
            this.subtitle2TV = row?.findViewById(R.id.subtitle2)
            this.editBtt = row?.findViewById(R.id.edit)
        }
    }

    /**
     * Looks up every task-card view once when the row is created. Every field is nullable, so a
     * layout that lacks an id leaves that part unbound instead of failing.
     */
    private class TaskViewHolder(row: View?) {

        val cardView: MaterialCardView?
        val assignedAvatar: ImageView?
        val assignedAvatarInitials: TextView?
        val assignedName: TextView?
        val userType: TextView?
        val code: TextView?
        val privateIcon: ImageView?
        val pinnedIcon: ImageView?
        val billableIcon: ImageView?
        val title: TextView?
        val relatedEntities: TextView?
        val createdLabel: TextView?
        val timeBalanceIcon: ImageView?
        val timeBalance: TextView?
        val typeIcon: ImageView?
        val dueLabel: TextView?
        val priorityIcon: ImageView?
        val status: TextView?
        val assignedReps: GridView?

        init {
            this.cardView = row?.findViewById(R.id.card_view)
            this.assignedAvatar = row?.findViewById(R.id.user_avatar)
            this.assignedAvatarInitials = row?.findViewById(R.id.user_avatar_initials)
            this.assignedName = row?.findViewById(R.id.assigned)
            this.userType = row?.findViewById(R.id.user_type_label)
            this.code = row?.findViewById(R.id.code)
            this.privateIcon = row?.findViewById(R.id.private_icon)
            this.pinnedIcon = row?.findViewById(R.id.pinned_icon)
            this.billableIcon = row?.findViewById(R.id.billable_icon)
            this.title = row?.findViewById(R.id.title)
            this.relatedEntities = row?.findViewById(R.id.related_items)
            this.createdLabel = row?.findViewById(R.id.create_label)
            this.timeBalanceIcon = row?.findViewById(R.id.time_balance_icon)
            this.timeBalance = row?.findViewById(R.id.time_balance)
            this.typeIcon = row?.findViewById(R.id.type_icon)
            this.dueLabel = row?.findViewById(R.id.due_label)
            this.priorityIcon = row?.findViewById(R.id.priority_icon)
            this.status = row?.findViewById(R.id.status)
            this.assignedReps = row?.findViewById(R.id.assigned_users_list)
        }
    }

    /**
     * Callbacks the host implements to open editors for the row behind an edit button.
     */
    interface ReloadData {
        fun openAddressDetail(actualAddress: Address, addressType: AddressType, inEditMode: Boolean)

        /**
         * The default body makes this method optional for implementers. The default argument
         * applies only when a caller leaves the type out, while this adapter always passes the
         * row's relation.
         */
        fun openAccountSelector(accountMasterType: AccountMasterType = AccountMasterType.main) {}

    }

}
