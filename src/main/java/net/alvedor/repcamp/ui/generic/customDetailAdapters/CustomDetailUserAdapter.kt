/*
 * Shows a list of Rep entries in a RecyclerView, one row each with an avatar image or initials,
 * the name, the email and an optional body line. The body text comes from the relations map, keyed
 * by the rep's relation value. Taps and long presses go from the ViewHolder to the adapter's
 * onItemClick and onItemLongClick, which turn the position into a Rep and pass it to the optional
 * listener. The adapter reads data and relations directly, so changes to them only appear after
 * the adapter is notified.
 */
package net.alvedor.repcamp.ui.generic.customDetailAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.utils.GeneralUtils

class CustomDetailUserAdapter(
    val context: Context,
    val data: ArrayList<Rep>,
    val relations: HashMap<String, String>,
    val listener: OnItemClickListeners? = null
):RecyclerView.Adapter<CustomDetailUserAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    interface OnItemClickListeners{
        fun onItemClick(user:Rep)
        fun onItemLongClick(user:Rep)
    }

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomDetailUserAdapter.ViewHolder {
        val view: View = mInflater.inflate(R.layout.pastilla_contact_user, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the views in each cell
    override fun onBindViewHolder(viewHolder: CustomDetailUserAdapter.ViewHolder, position: Int) {
        val user = data[position]
        configForUser(viewHolder, user)
    }

    // Configuramos los datos en la celda en caso de ser un usuario
    private fun configForUser(viewHolder: CustomDetailUserAdapter.ViewHolder, user: Rep) {
        // Asignamos imagen o iniciales según tenga o no imagen el usuario
        GeneralUtils.setImageOrInitials(
            context, user.userUriImage, user.getName(),
            viewHolder.avatar, viewHolder.avatarInitials
        )

        viewHolder.title.text = user.getName()
        viewHolder.subtitle.text = user.email
        // The colour is set on every bind, so recycled rows never keep a different subtitle
        // colour.
        viewHolder.subtitle.setTextColor(context.getColor(R.color.colorPrimary))

        // The body row is shown only when relations maps user.relation to a non-null text.
        // Otherwise it is set GONE, which also hides any text left over from the row's previous
        // use.
        if (relations[user.relation] != null){
            viewHolder.body.text = relations[user.relation]
            viewHolder.body.visibility = View.VISIBLE

        }else{
            viewHolder.body.visibility = View.GONE
        }

    }


    // total number of cells
    override fun getItemCount(): Int {
        return data.size
    }


    // allows clicks events to be caught
    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {

        var avatar: ImageView = view.findViewById(R.id.avatar)
        var avatarInitials: TextView = view.findViewById(R.id.avatar_initials)
        var title: TextView = view.findViewById(R.id.title)
        var subtitle: TextView = view.findViewById(R.id.subtitle)
        var body: TextView = view.findViewById(R.id.body)

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(view: View) {
            // bindingAdapterPosition is NO_POSITION while the item is being removed or is not yet
            // laid out. Skipping that case avoids indexing data with -1.
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) onItemClick(bindingAdapterPosition)
        }

        override fun onLongClick(view: View): Boolean {
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) onItemLongClick(bindingAdapterPosition)
            // Returning true marks the long press as consumed, so no ordinary click follows it.
            return true
        }
    }

    // convenience method for getting data at click position
    fun getItem(id: Int): Any {
        // Indexes data directly, so an id outside 0 until data.size throws
        // IndexOutOfBoundsException.
        return data[id]
    }

    // allows clicks events to be caught
    fun onItemClick(position: Int) {
        // When no listener was given, the click is silently ignored.
        listener?.onItemClick(data[position])
    }

    fun onItemLongClick(position: Int) {
        listener?.onItemLongClick(data[position])
    }

}
