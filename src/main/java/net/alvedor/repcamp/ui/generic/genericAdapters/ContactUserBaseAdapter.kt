package net.alvedor.repcamp.ui.generic.genericAdapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.ContactAndUserCellBinding
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserRelationType
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * List twin of ContactUserCursorAdapter: each element of data is a Rep or a ContactListItem,
 * shown in the shared contact/user cell. relations lines up with data by position (it may be
 * empty); a rep with an entry shows its relation (owner, user, watcher, or its own relation
 * text) as body. colored gives the cards the
 * secondary background; otherwise they take the background of the list.
 */
class ContactUserBaseAdapter(
    val context: Context,
    val data: ArrayList<Any>,
    val relations: ArrayList<ContactUserRelation>,
    val colored: Boolean,
    val selectionInterface: OnItemClickEvents?
) : RecyclerView.Adapter<ContactUserBaseAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ContactAndUserCellBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cell = holder.binding
        val background = if (colored) context.getColor(R.color.secondaryBackgroundColor) else Color.TRANSPARENT
        cell.root.setBackgroundColor(background)
        cell.cardView.setCardBackgroundColor(background)
        cell.cardView.radius = 0f
        cell.cardView.cardElevation = 0f
        cell.cardView.strokeWidth = 0
        cell.separator.visibility = View.VISIBLE

        cell.cardView.setOnClickListener { selectionInterface?.onItemClickListener(it, holder.bindingAdapterPosition) }
        cell.cardView.setOnLongClickListener {
            selectionInterface?.onItemLongClickListener(it, holder.bindingAdapterPosition)
            true
        }

        when (val item = data[position]) {
            is Rep -> {
                GeneralUtils.setImageOrInitials(context, item.userUriImage, item.getName(), cell.avatar, cell.avatarInitials)
                cell.title.text = item.getName()
                cell.complementaryText.text = context.getString(R.string.Rep)
                // As in the cursor adapter, the label shows only when isRep is exactly 1.
                cell.complementaryText.visibility = if (item.isRep != 1) View.GONE else View.VISIBLE
                cell.subtitle.text = item.email
                val label = relationLabel(item, relations.getOrNull(position)?.relationType)
                cell.body.text = label
                cell.body.visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            is ContactListItem -> {
                GeneralUtils.setImageOrInitials(context, "", item.getName(), cell.avatar, cell.avatarInitials)
                cell.title.text = item.getName().capitalized()
                cell.complementaryText.visibility = View.GONE
                cell.subtitle.text = item.getInfo().separateTextBy(item.getRelation(), "\n")
                cell.body.visibility = View.GONE
            }
        }
    }

    private fun relationLabel(rep: Rep, type: UserRelationType?): String? =
        when (type) {
            UserRelationType.owner -> context.getString(R.string.Owner)
            UserRelationType.users -> context.getString(R.string.User)
            UserRelationType.watchers -> context.getString(R.string.Watcher)
            UserRelationType.usersWithRelation -> rep.relation.ifEmpty { context.getString(R.string.User) }
            else -> null
        }

    override fun getItemCount(): Int = data.size

    class ViewHolder(val binding: ContactAndUserCellBinding) : RecyclerView.ViewHolder(binding.root)
}
