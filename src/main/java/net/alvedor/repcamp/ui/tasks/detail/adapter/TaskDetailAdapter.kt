/*
 * Builds the rows of a task detail list from a list of TaskUIElements, each of which carries a
 * cell type and, for some types, its own row data. getView picks a layout and a view holder by
 * type, then hands the holder to one config method. That method fills the holder from the shared
 * task or from the row's own fields. The context, task and listener are fixed at construction and
 * read at bind time. The status pill is the only view that reports back out, through
 * TaskDetailStatusListener; controller singletons supply statuses, permissions, related names and
 * reps.
 */
package net.alvedor.repcamp.ui.tasks.detail.adapter

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import net.alvedor.repcamp.R
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskCellType
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.TaskUIElements
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskRelation
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserBaseAdapter
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.setTint
import net.alvedor.repcamp.utils.extensions.asHtml
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * The adapter reads data by position and never changes it; callers that change the list must
 * notify the adapter themselves. The task shared by every row is fixed for this adapter's
 * lifetime. The listener is nullable, and when it is null a tap on the status pill does nothing.
 */
class TaskDetailAdapter(
    val context: Context,
    val data: ArrayList<TaskUIElements>,
    val task: Task,
    val listener: TaskDetailStatusListener?
) : BaseAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * The position doubles as the id, so ids are not stable when rows are inserted, removed or
     * reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each call inflates a new layout for the row's type, tags it with a matching holder, then
     * fills that holder, so convertView is replaced rather than rebound.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val cellator = data[position]
        var cell = convertView
        var cellData: Any?=null
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Several types share a layout. relatedToCell and titleContentCell both use the generic
        // related cell. contentCell, closeCommentCell, closeResultCell and datesCell all use the
        // generic content cell. The config call below decides what each row shows.
        when(cellator.type) {
            TaskCellType.assignedCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_assigned_user_cell, parent, false)
                cellData = AssignedUserViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.titleCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_description_cell, parent, false)
                cellData = DescriptionViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.dateCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_due_date_cell, parent, false)
                cellData = DueDateViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.locationCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_location_cell, parent, false)
                cellData = LocationViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.relatedToCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_generic_related_cell, parent, false)
                cellData = GenericRelatedViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.titleContentCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_generic_related_cell, parent, false)
                cellData = GenericRelatedViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.contentCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_generic_content_cell, parent, false)
                cellData = GenericContentViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.closeCommentCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_generic_content_cell, parent, false)
                cellData = GenericContentViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.closeResultCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_generic_content_cell, parent, false)
                cellData = GenericContentViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.sectionTitleCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_generic_title_cell, parent, false)
                cellData = GenericTitleViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.datesCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_generic_content_cell, parent, false)
                cellData = GenericContentViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.worklogCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_work_log_cell, parent, false)
                cellData = WorkLogViewHolder(cell)
                cell.tag = cellData
            }
            TaskCellType.invitedCell -> {
                cell = layoutInflater.inflate(R.layout.task_detail_invitees_cell, parent, false)
                cellData = InviteesViewHolder(cell)
                cell.tag = cellData
            }
        }

        when {
            cellator.type == TaskCellType.assignedCell && cellData is AssignedUserViewHolder -> this.configAssignedUser(cellData)
            cellator.type == TaskCellType.titleCell && cellData is DescriptionViewHolder -> this.configDescription(cellData,task.title.capitalized())
            cellator.type == TaskCellType.dateCell && cellData is DueDateViewHolder -> this.configDueDate(cellData)
            cellator.type == TaskCellType.locationCell && cellData is LocationViewHolder -> this.configLocation(cellData,task.location)
            // The non-null assertions here and for result and worklog make it a precondition that
            // rows of these types carry that field. Otherwise getView throws.
            cellator.type == TaskCellType.relatedToCell && cellData is GenericRelatedViewHolder -> this.configRelated(cellData,cellator.related!!)
            cellator.type == TaskCellType.titleContentCell && cellData is GenericRelatedViewHolder -> this.configTitleContent(cellData,cellator.rowTitle,cellator.rowContent,cellator.rowContentColor)
            cellator.type == TaskCellType.contentCell && cellData is GenericContentViewHolder -> this.configContent(cellData,task.description)
            cellator.type == TaskCellType.closeCommentCell && cellData is GenericContentViewHolder -> this.configContent(cellData,task.closeDescription)
            cellator.type == TaskCellType.closeResultCell && cellData is GenericContentViewHolder -> this.configResult(cellData,cellator.result!!)
            cellator.type == TaskCellType.sectionTitleCell && cellData is GenericTitleViewHolder -> this.setTitle(cellData,cellator.title)
            // datesCell shows the task's human-readable start day as plain content. It does not
            // read any row field.
            cellator.type == TaskCellType.datesCell && cellData is GenericContentViewHolder -> this.configContent(cellData,task.getStartDayHumanReadable())
            cellator.type == TaskCellType.worklogCell && cellData is WorkLogViewHolder -> this.configWorkLog(cellData,cellator.worklog!!)
            cellator.type == TaskCellType.invitedCell && cellData is InviteesViewHolder -> this.configInvitees(cellData,cellator.users)
        }

        return cell!!
    }


    /**
     * Fills the owner block and the status pill. An external owner takes precedence only when both
     * its name and email are non-empty; otherwise the assignee is shown.
     */
    private fun configAssignedUser(viewHolder: AssignedUserViewHolder) {

        viewHolder.privateIcon?.setImageDrawable(ContextCompat.getDrawable(this.context,Icons.privateViewFilled.drawable))
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift between
        // private and public tasks.
        viewHolder.privateIcon?.visibility = if(task.isPrivate()) View.VISIBLE else View.INVISIBLE

        var userUriImage = ""
        var userEmail = ""
        // On this path the avatar and name come from the external owner. The email line is blanked
        // when it repeats the name, for example a name and an email that are both the same
        // address.
        if (task.externalOwnerName.isNotEmpty() && task.externalOwnerEmail.isNotEmpty()) {
            GeneralUtils.setImageOrInitials(context, userUriImage, task.externalOwnerName, viewHolder.userAvatar , viewHolder.userAvatarInitials)
            viewHolder.userName?.text = task.externalOwnerName
            userEmail = if (task.externalOwnerEmail != task.externalOwnerName) {
                task.externalOwnerEmail
            } else {
                ""
            }
        } else {
            // A missing assignee falls back to no image and, through getAssignation, to an empty
            // name for the initials.
            userUriImage = task.assignee?.userUriImage ?: ""
            GeneralUtils.setImageOrInitials(context, userUriImage, task.getAssignation() ?: "", viewHolder.userAvatar , viewHolder.userAvatarInitials)
            viewHolder.userName?.text = task.getAssignation()
            userEmail = task.assignee?.email ?: ""
        }
        viewHolder.userEmail?.text = userEmail

        // Status


        if (task.status != null) {
            viewHolder.statusView?.visibility = View.VISIBLE
            // Asks for every status other than the current one, including closed statuses.
            // Unplanned and test statuses are included only when the task is related to a case.
            val listAuxStatus = TaskController.sharedInstance().getStatuses(includeClosed = true, excludingCode = task.status?.code, showUnplannedAndTest = task.relatedEntity == Entity.caseEntity)
            // The dropdown icon is hidden when there is nothing to switch to, or when the user
            // lacks edit permission for this kind of item. Tasks need task_Edit and every other
            // type needs appointment_Edit. For example, an appointment whose user has only
            // task_Edit gets no icon. The pill itself stays clickable either way.
            viewHolder.statusIcon?.visibility = if(listAuxStatus.isEmpty() || (if(task.type == TaskType.task) !LoginController.sharedInstance().hasPermissions(Permission.task_Edit) else !LoginController.sharedInstance().hasPermissions(Permission.appointment_Edit))) View.GONE else View.VISIBLE

            // The description is first tried as a string resource name so it can be translated,
            // and the raw text is used when no such resource exists. Locale.ROOT uppercases the
            // same way whatever the device language is.
            viewHolder.status?.text = (stringFromResourcesByName(this.context.resources,task.status!!.description) ?: task.status!!.description).uppercase(
                Locale.ROOT
            )
            // The rounded background is set before it is tinted, because the tint applies to
            // whatever drawable is current. The status colour is mapped to a colour resource by
            // GeneralUtils.colourMatch.
            viewHolder.statusView?.setBackgroundResource(R.drawable.background_with_25dp_radius)
            viewHolder.statusView?.background?.let { DrawableCompat.setTint(it,context.getColor(GeneralUtils.colourMatch(task.status!!.colour))) }
            // The pill view is passed to the listener, presumably as an anchor for the status
            // picker. The debounce helper guards the click.
            viewHolder.statusView?.setOnClickListenerWithDebounce {
                listener?.changeStatus(viewHolder.statusView!!)
            }
        } else {
            viewHolder.statusView?.visibility = View.GONE
        }
    }

    private fun configDescription(viewHolder: DescriptionViewHolder, description: String) {

        // The title is rendered as HTML through asHtml, so markup in it is interpreted rather than
        // shown literally.
        viewHolder.description?.text = description.asHtml()
    }

    /**
     * The invitees list is a nested RecyclerView. It gets a new layout manager and a new adapter
     * on each bind.
     */
    private fun configInvitees(viewHolder: InviteesViewHolder, users: ArrayList<Rep>) {
        viewHolder.invitees?.apply {
            // Phones, as flagged by the is_phone boolean resource, get one column and larger
            // screens get two.
            this.layoutManager = GridLayoutManager(this.context,if(this.context.resources.getBoolean(R.bool.is_phone)) 1 else 2)
            // The reps are copied into a new list of Any, which is what ContactUserBaseAdapter
            // accepts. The other arguments are passed as constants.
            this.adapter = ContactUserBaseAdapter(this.context, ArrayList(users.map { it as Any }), ArrayList(), true, null)
            this.setHasFixedSize(false)
        }
    }

    /**
     * Has three cases. A closed task shows its close time. Otherwise an overdue task shows its
     * start day in red, and any other task shows its start day in the soft font colour.
     */
    private fun configDueDate(viewHolder: DueDateViewHolder) {

        val completedStatus = TaskController.sharedInstance().doneStatus
        val rejectedStatus = TaskController.sharedInstance().rejectedStatus

        // A task counts as closed when its status code equals the controller's done or rejected
        // status code. A null status matches neither, unless one of those codes is itself null.
        if (task.status?.code == completedStatus.code || task.status?.code == rejectedStatus.code ) {
            if (task.closeDate != null) {
                // The close time is formatted with the user's date-with-time format in the local
                // time zone. A closed task without a close date shows the Unknown string instead.
                viewHolder.dueDate?.text = context.getString(R.string.Closed_at) + ": " + dateToString(
                    task.closeDate!!,
                    UserSettings.dateFormatWithTime(),
                    TimeZoneType.local
                )
            } else {
                viewHolder.dueDate?.text = context.getString(R.string.Closed_at) + ": " + context.getString(R.string.Unknown)
            }
            viewHolder.clockIcon?.setImageDrawable(
                AppCompatResources.getDrawable(context,
                    Icons.clockFilled.drawable))
            viewHolder.clockIcon?.setTint(R.color.dynamicRed)
            viewHolder.dueDate?.setTextColor(context.getColor(R.color.dynamicRed))
        } else if(task.isOverdue()) {
            viewHolder.clockIcon?.setImageDrawable(
                AppCompatResources.getDrawable(context,
                    Icons.clockFilled.drawable))
            viewHolder.clockIcon?.apply {
                setTint(R.color.dynamicRed)
            }
            viewHolder.dueDate?.setTextColor(context.getColor(R.color.dynamicRed))
            viewHolder.dueDate?.text = task.getStartDayHumanReadable()
        } else {
            viewHolder.clockIcon?.setImageDrawable(
                AppCompatResources.getDrawable(context,
                    Icons.clockFilled.drawable))
            viewHolder.clockIcon?.setTint(R.color.fontColorSoft)
            viewHolder.dueDate?.setTextColor(context.getColor(R.color.fontColorSoft))
            viewHolder.dueDate?.text = task.getStartDayHumanReadable()
        }

        // Priority and type are set in every case. Appointments get the appointment icon, and
        // every other type gets the to-do icon.
        viewHolder.priorityIcon?.setImageDrawable(AppCompatResources.getDrawable(context,task.priority.getIcon()))
        viewHolder.priority?.text = task.priority.getString()
        viewHolder.typeIcon?.setImageDrawable(AppCompatResources.getDrawable(context,(if (task.type == TaskType.appointment) Icons.appointmentFilled else Icons.taskTodoFilled).drawable))
    }

    private fun configLocation(viewHolder: LocationViewHolder, location: String) {
        viewHolder.location?.text = location
    }

    /**
     * Builds "Entity: name" with a three-step fallback. It first looks up the related record's
     * name through the controller, then uses the title stored on the relation, then falls back to
     * a not-downloaded notice.
     */
    private fun configRelated(viewHolder: GenericRelatedViewHolder, related: TaskRelation) {

        val contentTask = TaskController.sharedInstance().getRelatedEntityTypeName(related.entity, related.entityGUID)

        if (contentTask != null) {
            val textRelation = related.entity.getTranslation() + ": " + contentTask
            val spannable =  SpannableString(textRelation)
            // A name found through the lookup is coloured with the primary colour. A stored title
            // is coloured with the normal font colour, so the two are told apart by colour.
            GeneralUtils.setColorForPath(spannable,arrayOf(contentTask), context.getColor(R.color.colorPrimary))
            viewHolder.related?.text = spannable
        } else if (related.title.isNotEmpty()) {
            val storedTitle = related.title
            val textRelation = related.entity.getTranslation() + ": " + storedTitle
            val spannable =  SpannableString(textRelation)
            GeneralUtils.setColorForPath(spannable,arrayOf(storedTitle), context.getColor(R.color.fontColor))
            viewHolder.related?.text = spannable
        } else {
            // The entity label is a string resource looked up by name; if that lookup returns
            // null, the concatenation prints it as the text null.
            viewHolder.related?.text =  stringFromResourcesByName(context.resources,related.entity.stringValue) + ": " + context.getString(R.string.Not_downloaded_in_this_device)
        }

    }

    /**
     * rowContentColor is a colour resource id, not a colour value, and is resolved through
     * context.getColor. When it is null the normal font colour is used.
     */
    private fun configTitleContent(viewHolder: GenericRelatedViewHolder, rowTitle: String, rowContent: String, rowContentColor: Int? = null) {

        val textRelation =  rowTitle + ": " + rowContent
        val spannable =  SpannableString(textRelation)
        GeneralUtils.setColorForPath(spannable,arrayOf(rowContent), context.getColor(rowContentColor ?: R.color.fontColor))
        viewHolder.related?.text = spannable
    }

    private fun configContent(viewHolder: GenericContentViewHolder, content: String) {
        viewHolder.content?.text = content
    }

    /**
     * A close result row shows only the description of the Aux value.
     */
    private fun configResult(viewHolder: GenericContentViewHolder, result: Aux) {
        viewHolder.content?.text = result.description
    }

    private fun setTitle(viewHolder: GenericTitleViewHolder, title: String) {
        viewHolder.title?.text = title
    }

    /**
     * Fills one work-log row. The author is looked up by GUID, and an unknown rep is shown under
     * the literal name SYSTEM for both the initials and the label.
     */
    private fun configWorkLog(viewHolder: WorkLogViewHolder, worklog: TaskWorkLog) {

        val rep = RepController.find(worklog.repGUID)
        if (rep != null) {
            GeneralUtils.setImageOrInitials(context, rep.userUriImage, rep.getName(), viewHolder.userAvatar, viewHolder.userAvatarInitials)
            viewHolder.userName?.text = rep.getName()
        } else {
            GeneralUtils.setImageOrInitials(context, "", "SYSTEM", viewHolder.userAvatar, viewHolder.userAvatarInitials)
            viewHolder.userName?.text = "SYSTEM"
        }
        // Both the log date and the verification date use the human-readable date-and-time format
        // in the local time zone.
        viewHolder.date?.text =  dateToString(worklog.date, customFormat = DateFormat.humanReadableDateAndTime.format, timeZoneType = TimeZoneType.local)
        viewHolder.description?.text = worklog.description

        // The verified-by line needs both a verifier name and a verification time. Either one
        // alone hides the line, and this check is separate from the verified flag that drives the
        // icon below.
        if (worklog.verifiedByName.isNotEmpty() && worklog.verifiedAt != null) {
            viewHolder.verifiedBy?.visibility = View.VISIBLE
            viewHolder.verifiedBy?.text = String.format(context.getString(R.string.Verified_by_xxx_at_xxx),worklog.verifiedByName , dateToString(worklog.verifiedAt!!, customFormat = DateFormat.humanReadableDateAndTime.format, timeZoneType = TimeZoneType.local))
        }
        else {
            viewHolder.verifiedBy?.visibility = View.GONE
        }

        viewHolder.timeSpent?.apply {
            // Time spent is shown only while time tracking is active and a value exists.
            // GeneralUtils.secondsToHumanAsString turns the stored seconds into text.
            this.text = if(UserSettings.isTimeTrackingActive() && worklog.timeSpent != null) GeneralUtils.secondsToHumanAsString(worklog.timeSpent!!) else ""
        }

        viewHolder.isBillableIcon?.setImageDrawable(ContextCompat.getDrawable(context,Icons.collectedFilled.drawable))
        // Billable and commuting are integer flags, and only the value 1 shows the icon. The
        // billable icon also needs billable time tracking to be enabled in user settings.
        viewHolder.isBillableIcon?.visibility = if(UserSettings.isTimeTrackingBillable() && worklog.billable==1) View.VISIBLE else View.GONE

        viewHolder.isRelatedToWorkorderIcon?.setImageDrawable(ContextCompat.getDrawable(context,Icons.worklogFilled.drawable))
        // A non-empty bulletinGUID marks the entry as tied to a work order.
        viewHolder.isRelatedToWorkorderIcon?.visibility = if(worklog.bulletinGUID.isEmpty()) View.GONE else View.VISIBLE

        viewHolder.isVerifiedIcon?.setImageDrawable(ContextCompat.getDrawable(context,Icons.verifiedFilled.drawable))
        viewHolder.isVerifiedIcon?.visibility = if(worklog.verified) View.VISIBLE else View.GONE

        viewHolder.isCommutingIcon?.setImageDrawable(ContextCompat.getDrawable(context,Icons.mapLocationFilled.drawable))
        viewHolder.isCommutingIcon?.visibility = if(worklog.commuting == 1) View.VISIBLE else View.GONE

    }

    /**
     * Implemented by the screen hosting the list, which receives the tapped status pill view.
     */
    interface TaskDetailStatusListener {
        fun changeStatus(view: View)
    }

    /**
     * Each holder looks up its views once, when it is built. A null row or a missing id leaves a
     * field null, and the config methods then skip that view because every access uses a safe
     * call.
     */
    private class AssignedUserViewHolder(row: View?) {
        var userAvatar: ImageView? = row?.findViewById(R.id.user_avatar)
        var userAvatarInitials: TextView? = row?.findViewById(R.id.user_avatar_initials)
        var userName: TextView? = row?.findViewById(R.id.user_name)
        var userEmail: TextView? = row?.findViewById(R.id.email)
        var privateIcon: ImageView? = row?.findViewById(R.id.private_icon)
        var statusView: LinearLayout? = row?.findViewById(R.id.status_view)
        var status: TextView? = row?.findViewById(R.id.status)
        var statusIcon: ImageView? = row?.findViewById(R.id.status_icon)
    }

    private class DescriptionViewHolder (row: View?) {

        var description: TextView? = row?.findViewById(R.id.description)
    }

    private class DueDateViewHolder (row: View?) {
        var clockIcon: ImageView? = row?.findViewById(R.id.clock_icon)
        var dueDate: TextView? = row?.findViewById(R.id.due_date)
        var priorityIcon: ImageView? = row?.findViewById(R.id.priority_icon)
        var priority: TextView? = row?.findViewById(R.id.priority)
        var typeIcon: ImageView? = row?.findViewById(R.id.type_icon)
    }

    private class LocationViewHolder (row: View?) {
        var location: TextView? = row?.findViewById(R.id.location)
    }

    private class WorkLogViewHolder (row: View?) {
        var userAvatar: ImageView? = row?.findViewById(R.id.user_avatar)
        var userAvatarInitials: TextView? = row?.findViewById(R.id.user_avatar_initials)
        var userName: TextView? = row?.findViewById(R.id.user_name)
        var date: TextView? = row?.findViewById(R.id.date)
        var description: TextView? = row?.findViewById(R.id.description)
        var verifiedBy: TextView? = row?.findViewById(R.id.verified_at_and_by)
        var isBillableIcon: ImageView? = row?.findViewById(R.id.is_billable_icon)
        var isRelatedToWorkorderIcon: ImageView? = row?.findViewById(R.id.is_related_to_workorder_icon)
        var isVerifiedIcon: ImageView? = row?.findViewById(R.id.is_verified_icon)
        var isCommutingIcon: ImageView? = row?.findViewById(R.id.is_commuting_icon)
        var timeSpent: TextView? = row?.findViewById(R.id.time_spent)
    }

    private class GenericContentViewHolder (row: View?) {
        var content: TextView? = row?.findViewById(R.id.content)
    }

    private class GenericRelatedViewHolder (row: View?) {
        var related: TextView? = row?.findViewById(R.id.relation)
    }

    private class GenericTitleViewHolder (row: View?) {
        var title: TextView? = row?.findViewById(R.id.title)
    }

    /**
     * The invitees view is a RecyclerView, unlike the plain text and image views in the other
     * holders.
     */
    private class InviteesViewHolder (row: View?) {
        var invitees: RecyclerView? = row?.findViewById(R.id.invitees)
    }
}
