/*
 * Binds a list of Task objects into task cards for a RecyclerView. onCreateViewHolder inflates the
 * card layout and ViewHolder looks up each child view once. onBindViewHolder then fills every
 * field from the Task at that position: assignee avatar, flags, related entity, time balance,
 * type, due date, priority and status. Taps on a card are passed to the optional
 * TaskClickedListener. When time tracking is off, the time views are hidden.
 */
package net.alvedor.repcamp.ui.generic.customDetailAdapters

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import java.util.Locale

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.setTint
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.getInitials
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class CustomDetailTaskAdapter(
    val context: Context,
    val data: ArrayList<Task>,
    val listener: CustomDetailTaskAdapter.TaskClickedListener? =
        null) :
    RecyclerView.Adapter<CustomDetailTaskAdapter.ViewHolder>() {

    /**
     * Holds the same list reference that was passed as data, so getItemCount, getItem and the
     * click handler all read that one list.
     */
    private var mData: ArrayList<Task> = data
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still lets the layout params from the XML resolve.
        val view = mInflater.inflate(R.layout.task_cell_without_margins, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = mData[position]

        // With no assignee, the card shows the initials of the "no owner" text and hides the image
        // view, so a recycled holder does not keep a previous task's avatar.
        if (task.assignee != null) {
            GeneralUtils.setImageOrInitials(context,
                task.assignee!!.userUriImage,
                task.assignee!!.getName(),
                holder.assignedAvatar,
                holder.assignedAvatarInitials)
        }
        else {
            holder.assignedAvatarInitials.text = getInitials(context.getString(R.string.No_owner_assigned))
            holder.assignedAvatarInitials.visibility = View.VISIBLE
            holder.assignedAvatar.visibility = View.GONE
        }

        // The lambda captures the bound position and looks up the task only when the tap happens;
        // with a null listener the tap does nothing.
        holder.cardView.setOnClickListener {
            listener?.onItemClick(
                this.mData[position]
            )
        }
        holder.assignedName.text = task.getAssignation()?.capitalized()
        // Appointments label the person as organizer; every other task type labels them as
        // assigned.
        holder.userType.text =
            if (task.type == TaskType.appointment) context.getString(R.string.Organizer) else context.getString(
                R.string.Assigned)
        holder.code.text = task.code
        holder.privateIcon.setImageDrawable(AppCompatResources.getDrawable(context, Icons.privateViewFilled.drawable))
        holder.privateIcon.visibility = if (task.isPrivate()) View.VISIBLE else View.GONE
        holder.pinnedIcon.setImageDrawable(AppCompatResources.getDrawable(context, Icons.pinFilled.drawable))
        holder.pinnedIcon.visibility = if (task.isPinned()) View.VISIBLE else View.GONE
        holder.billableIcon.setImageDrawable(AppCompatResources.getDrawable(context, Icons.collectedFilled.drawable))
        // The billable icon shows only when billable is exactly 1; any other value hides it.
        holder.billableIcon.visibility = if (task.billable == 1) View.VISIBLE else View.GONE
        holder.title.text = task.title
        // Three outcomes are possible. A related entity with an empty or null name shows "related
        // to: not downloaded". A named one shows "related to <translated type>: <name>". If either
        // the entity or its GUID is missing, the text is cleared.
        if (task.relatedEntity != null && task.relatedEntityGUID != null) {
            if (task.relatedEntityName == null || task.relatedEntityName!!.isEmpty())
                holder.relatedEntities.text = "${context.getString(R.string.Task_related_to)}: ${context.getString(
                    R.string.Not_downloaded_in_this_device
                )}"
            else
                holder.relatedEntities.text =
                    "${context.getString(R.string.Task_related_to)} ${task.relatedEntity!!.getTranslation()}: ${task.relatedEntityName!!}"
        }
        else
            holder.relatedEntities.text = ""
        holder.createdLabel.text =
            if (task.createdBy != null) "${context.getString(R.string.Created_by)}: ${task.getCreator().capitalized()}" else ""


        // Shows the time spent. The colour is primary when the estimate is exactly 0. Otherwise,
        // including a null estimate, it is red for negative spent time and green for anything
        // else.
        if (UserSettings.isTimeTrackingActive()) {
            holder.timeBalance.text = GeneralUtils.secondsToHumanAsString(task.workLogTimeSpent)

            if (task.estimatedTime != null && task.estimatedTime == 0)
                holder.timeBalance.setTextColor(context.getColor((R.color.colorPrimary)))
            else
                holder.timeBalance.setTextColor(context.getColor(
                    if (task.workLogTimeSpent < 0)
                        R.color.dynamicRed
                    else
                        R.color.dynamicGreen))

            holder.timeBalance.visibility = View.VISIBLE
        }
        else
            holder.timeBalance.visibility = View.GONE


        // Open tasks show the remaining balance; completed ones show spent time against the estimate
        if (UserSettings.isTimeTrackingActive()) {

            val globalColor: Int = R.color.colorPrimary
            var timeActualColor: Int = R.color.dynamicGreen
            // setSlash marks the "spent / estimate" format, which later gets its estimate part
            // recoloured.
            var setSlash = false
            var textToSet:String

            // For open tasks the sign is written explicitly. For example, a balance of -3600 gets
            // "-" prepended and shows red, a positive balance gets "+", and a zero balance shows
            // no sign in green. An estimate of 0 skips the signs and uses the primary colour.
            if (!task.isCompleted()) {
                textToSet = GeneralUtils.secondsToHumanAsString(task.workLogTimeBalance)

                if (task.estimatedTime != null && task.estimatedTime == 0)
                    timeActualColor = globalColor
                else {
                    timeActualColor = if (task.workLogTimeBalance < 0) R.color.dynamicRed else R.color.dynamicGreen
                    if (task.workLogTimeBalance < 0)
                        timeActualColor = R.color.dynamicRed
                    if (task.workLogTimeBalance < 0)
                        textToSet = "-$textToSet"
                    else if (task.workLogTimeBalance > 0)
                        textToSet = "+$textToSet"
                }
            } else {
                // This initial text is replaced in every branch below: an estimate of 0 or null
                // shows spent time only in the font colour, and any other estimate shows "spent /
                // estimate".
                textToSet = GeneralUtils.secondsToHumanAsString(task.workLogTimeBalance)
                if (task.estimatedTime != null && task.estimatedTime == 0) {
                    textToSet = GeneralUtils.secondsToHumanAsString(task.workLogTimeSpent)
                    timeActualColor = R.color.fontColor
                }
                else if (task.estimatedTime != null && task.estimatedTime != 0) {
                    // For example, 7200 spent against a 10800 estimate gives the formatted spent
                    // time, then " / ", then the formatted estimate. The colour follows the sign
                    // of the balance.
                    textToSet =
                        GeneralUtils.secondsToHumanAsString(task.workLogTimeSpent) + " / " + GeneralUtils.secondsToHumanAsString(
                            task.estimatedTime!!)
                    timeActualColor =
                        if (task.workLogTimeBalance < 0) R.color.dynamicRed else R.color.dynamicGreen
                    setSlash = true
                    if (task.workLogTimeBalance < 0)
                        timeActualColor = R.color.dynamicRed
                } else {
                    textToSet = GeneralUtils.secondsToHumanAsString(task.workLogTimeSpent)
                    timeActualColor = R.color.fontColor
                }
            }

            // The icon tint receives the colour resource id, while setTextColor below needs the
            // resolved colour, hence context.getColor.
            holder.timeBalanceIcon?.setTint(timeActualColor)
            holder.timeBalance?.text = textToSet
            holder.timeBalance?.setTextColor(context.getColor(timeActualColor))

            // Wraps the current text in a SpannableString and paints the "/ estimate" part in the
            // font colour, so only the spent part keeps the red or green colour.
            if (setSlash) {
                val spannableLighter =
                    SpannableString(holder.timeBalance?.text)
                GeneralUtils.setColorForPath(spannableLighter,
                    arrayOf("/ ${GeneralUtils.secondsToHumanAsString(task.estimatedTime!!)}"),
                    context.getColor(R.color.fontColor))
                holder.timeBalance?.text = spannableLighter
            }

            // INVISIBLE rather than GONE keeps the space reserved in the layout when the text is
            // empty.
            holder.timeBalanceIcon?.visibility = if (holder.timeBalance?.text?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
            holder.timeBalance?.visibility = if (holder.timeBalance?.text?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
        }
        else {
            holder.timeBalanceIcon?.visibility = View.INVISIBLE
            holder.timeBalance?.visibility = View.INVISIBLE
        }

        // Appointments and other tasks get different icons. An overdue task tints both the icon
        // and the due label red, using the same test.
        holder.typeIcon.setImageDrawable(AppCompatResources.getDrawable(context,
            if (task.type == TaskType.appointment) Icons.appointmentFilled.drawable else Icons.taskTodoFilled.drawable))
        holder.typeIcon.setTint(if (task.isOverdue()) R.color.dynamicRed else R.color.fontColor)
        holder.dueLabel.text = task.getStartDayHumanReadable()
        holder.dueLabel.setTextColor(context.getColor(if (task.isOverdue()) R.color.dynamicRed else R.color.fontColor ))

        holder.priorityIcon.setImageDrawable(AppCompatResources.getDrawable(context, task.priority.getIcon()))

        // The status text is looked up as a string resource named after the description, and falls
        // back to the raw description. Locale.ROOT keeps the upper-casing independent of the
        // device language.
        if (task.status != null) {
            holder.status.text = (context.resources
                .stringFromResourcesByName(task.status!!.description) ?: task.status!!.description).uppercase(
                Locale.ROOT)
            holder.status.setBackgroundResource(R.drawable.background_with_25dp_radius)
            // mutate() gives this view its own drawable state, so tinting it does not change other
            // views that share the same background resource.
            val unwrappedDrawable = holder.status.background.mutate()
            // The status colour value is mapped through GeneralUtils.colourMatch to a colour
            // resource before it is resolved.
            DrawableCompat.setTint(unwrappedDrawable, context.getColor(GeneralUtils.colourMatch(task.status!!.getColor())))
            holder.status.visibility = View.VISIBLE
        }
        else
            holder.status.visibility = View.GONE

    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Indexes the list directly, so an out-of-range id throws, as ArrayList does.
     */
    fun getItem(id: Int): Task {

        return mData[id]
    }

    // Notified when a task card is clicked
    interface TaskClickedListener {
        /**
         * Receives the Task behind the tapped card, read from the adapter's list at tap time.
         */
        fun onItemClick(task: Task)
    }

    /**
     * Each findViewById runs once per holder at creation, so later binds only update the cached
     * views.
     */
    inner class ViewHolder(
        itemView: View) : RecyclerView.ViewHolder(itemView) {

        val cardView = itemView.findViewById<MaterialCardView>(R.id.card_view)
        val assignedAvatar = itemView.findViewById<ImageView>(R.id.user_avatar)
        val assignedAvatarInitials = itemView.findViewById<TextView>(R.id.user_avatar_initials)
        val assignedName = itemView.findViewById<TextView>(R.id.assigned)
        val userType = itemView.findViewById<TextView>(R.id.user_type_label)
        val code = itemView.findViewById<TextView>(R.id.code)
        val privateIcon = itemView.findViewById<ImageView>(R.id.private_icon)
        val pinnedIcon = itemView.findViewById<ImageView>(R.id.pinned_icon)
        val billableIcon = itemView.findViewById<ImageView>(R.id.billable_icon)
        val title = itemView.findViewById<TextView>(R.id.title)
        val relatedEntities = itemView.findViewById<TextView>(R.id.related_items)
        val createdLabel = itemView.findViewById<TextView>(R.id.create_label)

        val timeBalanceIcon = itemView.findViewById<ImageView>(R.id.time_balance_icon)
        val timeBalance = itemView.findViewById<TextView>(R.id.time_balance)

        val typeIcon = itemView.findViewById<ImageView>(R.id.type_icon)
        val dueLabel = itemView.findViewById<TextView>(R.id.due_label)
        val priorityIcon = itemView.findViewById<ImageView>(R.id.priority_icon)
        val assignedReps: GridView = itemView.findViewById(R.id.assigned_users_list)
        val status = itemView.findViewById<TextView>(R.id.status)

    }
}
