/*
 * Binds one task card per cursor row for the task list. newView inflates task_cell, and bindView
 * builds a Task from the current row. It then sets the owner avatar, flags, title, related entity,
 * creator, time-tracking figure, type, due date, priority, attendees grid and status badge. Clicks
 * and long clicks on the card reach the listener with that row's cursor position, and setCursor
 * keeps c on the cursor passed to changeCursor.
 */
package net.alvedor.repcamp.ui.tasks.list.adapter

import android.content.Context
import android.database.Cursor
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.card.MaterialCardView
import java.util.Locale
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.generic.genericAdapters.AssignedRepsAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils.colourMatch
import net.alvedor.repcamp.utils.GeneralUtils.secondsToHumanAsString
import net.alvedor.repcamp.utils.GeneralUtils.setColorForPath
import net.alvedor.repcamp.utils.GeneralUtils.setImageOrInitials
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.setTint
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class TaskAdapter constructor(
    val context: Context,
    var c: Cursor?,
    val listener: OnItemClickEvents?
) : CursorAdapter(context, c, 0) {

    /**
     * Both steps are needed: changeCursor swaps the cursor the adapter reads rows from and closes
     * the old one, while c is a separate property that would otherwise keep pointing at the
     * previous cursor.
     */
    fun setCursor(cursor: Cursor) {
        c = cursor
        changeCursor(cursor)
    }

    /**
     * Inflated without attaching to the parent, which only supplies layout params; bindView fills
     * in the content afterwards.
     */
    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View =
        LayoutInflater.from(context).inflate(R.layout.task_cell, viewGroup, false)

    /**
     * Runs for each row shown, with the cursor already moved to that row. Views are recycled, so
     * every widget is looked up again and each visibility, text and colour is set on both branches
     * to clear the previous row's state.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {

        val cardView: MaterialCardView? = view.findViewById(R.id.card_view)

        // LEFT PANEL
        val userAvatar: ImageView = view.findViewById(R.id.user_avatar)
        val userAvatarInitials: TextView = view.findViewById(R.id.user_avatar_initials)
        val assigned: TextView = view.findViewById(R.id.assigned)
        val userTypeLabel: TextView = view.findViewById(R.id.user_type_label)
        val code: TextView = view.findViewById(R.id.code)
        val privateIcon: ImageView = view.findViewById(R.id.private_icon)
        val pinnedIcon: ImageView = view.findViewById(R.id.pinned_icon)
        val billableIcon: ImageView = view.findViewById(R.id.billable_icon)

        // DETAILS PANEL
        val title: TextView = view.findViewById(R.id.title)
        val relatedItems: TextView = view.findViewById(R.id.related_items)
        val createLabel: TextView = view.findViewById(R.id.create_label)

        // RIGHT PANEL
        val timeBalanceIcon : ImageView = view.findViewById(R.id.time_balance_icon)
        val timeBalance : TextView = view.findViewById(R.id.time_balance)
        val typeIcon: ImageView = view.findViewById(R.id.type_icon)
        val dueLabel: TextView = view.findViewById(R.id.due_label)
        val priorityIcon: ImageView = view.findViewById(R.id.priority_icon)

        // ASSIGNED TO LIST
        val assignedUsersList = view.findViewById<View>(R.id.assigned_users_list) as GridView

        // STATUS PANEL
        val statusView: TextView = view.findViewById(R.id.status)

        val task: Task = TaskRepository.getValues(cursor, true, true, false, true)
        // Captured now because the cursor later moves to other rows; the click lambdas use this
        // saved value, not the cursor's position at click time.
        val position = cursor.position

        // Setting events
        cardView?.setOnClickListener { listener?.onItemClickListener(it, position) }
        // Returning true consumes the long press, so the normal click listener does not also fire.
        cardView?.setOnLongClickListener {
            listener?.onItemLongClickListener(it, position)
            return@setOnLongClickListener true
        }

        // Avatar
        when {
            // Branch order matters: an external owner wins only when both name and email are
            // non-empty. For example, a name with an empty email falls through to the assignee,
            // and with neither the card shows SYSTEM.
            task.externalOwnerName.isNotEmpty() && task.externalOwnerEmail.isNotEmpty() -> {
                setImageOrInitials(context, "", task.externalOwnerName, userAvatar, userAvatarInitials)
                assigned.text = task.externalOwnerName.capitalized()
            }
            task.assignee != null -> {
                setImageOrInitials(context, task.assignee!!.userUriImage, task.assignee!!.getName(), userAvatar, userAvatarInitials)
                assigned.text = task.getAssignation()?.capitalized()
            }
            else -> {
                setImageOrInitials(context, "", "SYSTEM", userAvatar, userAvatarInitials)
                assigned.text = "SYSTEM"
            }
        }

        // Type
        userTypeLabel.text =
            if(task.type == TaskType.appointment) context.getString(R.string.Organizer) else context.getString(R.string.Assigned)

        // Code
        code.text = task.code

        // Private
        privateIcon.setImageDrawable(AppCompatResources.getDrawable(context, Icons.privateViewFilled.drawable))
        // Drawables are set on every bind and only visibility depends on the task, using GONE so
        // hidden flags take no space.
        privateIcon.visibility = if(task.isPrivate()) View.VISIBLE else View.GONE

        // Pinned
        pinnedIcon.setImageDrawable(AppCompatResources.getDrawable(context, Icons.pinFilled.drawable))
        pinnedIcon.visibility = if(task.isPinned()) View.VISIBLE else View.GONE

        // Billable
        billableIcon.setImageDrawable(AppCompatResources.getDrawable(context, Icons.collectedFilled.drawable))
        // billable is an integer flag; only exactly 1 shows the icon.
        billableIcon.visibility = if(task.billable == 1) View.VISIBLE else View.GONE

        // Title
        title.text = task.title

        // Related items
        if (task.relatedEntity != null && task.relatedEntityGUID != null) {
            // Needs both the entity and its GUID. With a non-empty name the text reads
            // '<Task_related_to> <entity translation>: <name>'. With a null or empty name it falls
            // back to the Not_downloaded_in_this_device string.
            relatedItems.text =
                if (task.relatedEntityName != null && task.relatedEntityName!!.isNotEmpty())
                    context.getString(R.string.Task_related_to) + " " + task.relatedEntity!!.getTranslation() + ": " + task.relatedEntityName!!
                else context.getString(R.string.Task_related_to) + ": " + context.getString(R.string.Not_downloaded_in_this_device)
            relatedItems.visibility = VISIBLE
        } else relatedItems.visibility = GONE

        // Creator
        createLabel.text =
            if (task.createdBy != null)  context.getString(R.string.Created_by) + ": " + task.getCreator().capitalized()
            else ""

        // Worklog spent
        // If time tracking is set as inactive in user settings, don't show it :)
        if (UserSettings.isTimeTrackingActive()) {

            // Initializing colors
            var iconColor = R.color.colorPrimary
            var textColor = R.color.dynamicGreen
            // withBalance is set only in the completed branch, for a non-zero estimate, and later
            // triggers the span edit of the estimate suffix.
            var withBalance = false
            var timeBalanceString = ""

            // Open tasks show the remaining balance; completed tasks show spent time, with the
            // estimate when there is one.
            if (!task.isCompleted()) { // NOT COMPLETED
                // Show time balance

                timeBalanceString = secondsToHumanAsString(task.workLogTimeBalance)

                // If it's a tasks with 0 estimated time, use the default colour for both (no strong colours)
                if(task.estimatedTime != null && task.estimatedTime == 0) {
                    // An estimate of exactly 0 gives colorPrimary for both icon and text and no
                    // sign. A null estimate goes to the else branch and is coloured by balance.
                    textColor = iconColor
                } else {
                    // Setting colors: time balance
                    iconColor = if (task.workLogTimeBalance < 0) R.color.dynamicRed else R.color.dynamicGreen
                    // The sign decides colour and prefix: a balance of -1800 gives a red icon, red
                    // text and a leading '-'. A balance of 600 gives green and '+', and 0 stays
                    // green with no sign.
                    textColor =  if (task.workLogTimeBalance < 0) R.color.dynamicRed else textColor
                    timeBalanceString = when {
                        (task.workLogTimeBalance < 0) -> "-$timeBalanceString"
                        (task.workLogTimeBalance > 0) -> "+$timeBalanceString"
                        else -> timeBalanceString
                    }
                }
            } else { // COMPLETED

                // Charged time case: show spent / estimated
                withBalance = task.isCompleted() && task.estimatedTime != null && task.estimatedTime != 0

                // A null or 0 estimate gives neutral fontColor and spent time alone. Otherwise the
                // balance colours apply and the text becomes '<spent> / <estimate>'.
                timeBalanceString = when {
                    (task.estimatedTime == null || task.estimatedTime == 0) -> {
                        // Informative color
                        iconColor = R.color.fontColor
                        textColor = R.color.fontColor

                        secondsToHumanAsString(task.workLogTimeSpent)
                    }
                    else -> {
                        // Colors, only used here in this not-excluding case...
                        // Setting colors: time balance
                        iconColor = if (task.workLogTimeBalance < 0) R.color.dynamicRed else R.color.dynamicGreen
                        textColor =  if (task.workLogTimeBalance < 0) R.color.dynamicRed else textColor

                        secondsToHumanAsString(task.workLogTimeSpent) + " / " + secondsToHumanAsString(task.estimatedTime!!)
                    }
                }
            }

            // Setting on TV
            timeBalanceIcon.setTint(iconColor)
            timeBalance.text = timeBalanceString
            // textColor holds a colour resource id, so it is resolved with getColor before use.
            timeBalance.setTextColor(context.getColor(textColor))

            // Final edition
            if (withBalance) {
                // The path is built with the same formatting call as the displayed suffix, so it
                // matches that part of the text. fontColor is passed with it, and the span
                // replaces the plain text.
                val wordToSpan: Spannable = SpannableString(timeBalance.text)
                setColorForPath(wordToSpan, arrayOf("/ " + secondsToHumanAsString(task.estimatedTime!!)), context.getColor(R.color.fontColor))
                timeBalance.text = wordToSpan
            }

            // Visibility
            timeBalanceIcon.visibility =
                if ((timeBalance.text != null) && timeBalance.text.isNotEmpty()) VISIBLE else INVISIBLE
            // INVISIBLE rather than GONE keeps the space reserved, so the right panel keeps its
            // layout whether or not the figure is shown.
            timeBalance.visibility =
                if ((timeBalance.text != null) && timeBalance.text.isNotEmpty()) VISIBLE else INVISIBLE
        } else {
            // Worklog spent is set as inactive
            timeBalanceIcon.visibility = INVISIBLE
            timeBalance.visibility = INVISIBLE
        }

        // Type icon
        typeIcon.setImageDrawable(
            ContextCompat.getDrawable(context,
            (if (task.type == TaskType.appointment) Icons.appointment.drawable else Icons.taskTodo.drawable)
        ))
        // Overdue tasks get a red type icon and due label; otherwise both use fontColor.
        typeIcon.setTint(if (task.isOverdue()) R.color.dynamicRed else R.color.fontColor)

        // Due
        dueLabel.text = task.getStartDayHumanReadable()
        dueLabel.setTextColor(context.getColor( if (task.isOverdue()) R.color.dynamicRed else R.color.fontColor ))

        // Priority Icon
        priorityIcon.setImageDrawable(ContextCompat.getDrawable(context, task.priority.getIcon()))

        // Assigned to
        val attendees: ArrayList<Rep> = TaskController.sharedInstance().getAppointmentAttendees(task.GUID)
        // The grid list is the controller's attendees for this GUID, followed by one Rep built
        // from each entry of task.attendes.
        task.attendes.forEach { attendees.add(Rep(it)) }

        // Adapter for assigned users
        assignedUsersList.adapter = AssignedRepsAdapter(context, attendees)
        // Clicks and focus are disabled on the grid so it does not act on its own inside the card.
        assignedUsersList.isClickable = false
        assignedUsersList.isFocusable = false

        // STATUS SECTION
        if(task.status != null){
            task.status
            // The description is tried as the name of a string resource and used as-is if none is
            // found. Uppercasing with Locale.ROOT keeps the result independent of the device
            // language.
            val statusName = context.resources.stringFromResourcesByName(task.status!!.description) ?: task.status!!.description
            statusView.text = statusName.uppercase(Locale.ROOT)
            // The background is reset on every bind and then tinted with the colour colourMatch
            // returns for the status colour.
            statusView.setBackgroundResource(R.drawable.background_with_25dp_radius)
            DrawableCompat.setTint(
                statusView.background,
                context.getColor(colourMatch(task.status!!.colour))
            )
            statusView.visibility = VISIBLE
        } else {
            // Without a status the badge is removed with GONE, so it takes no space.
            statusView.visibility = GONE
        }
    }
}
