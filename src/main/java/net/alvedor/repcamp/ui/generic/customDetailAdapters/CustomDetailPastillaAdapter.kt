/*
 * Shows a list of Pastilla items as rows. Each row is inflated from the pastilla layout and has a
 * soft-coloured title label and an HTML-rendered value. Binding builds the title prefix from the
 * item's tag and title, and limits the value to four lines in description sections. Taps and long
 * presses go from the ViewHolder through the adapter's click methods to the optional listener,
 * together with the item at that row.
 */
package net.alvedor.repcamp.ui.generic.customDetailAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.utils.extensions.asHtml
import net.alvedor.repcamp.utils.extensions.capitalized

class CustomDetailPastillaAdapter(
    val context: Context,
    val data: ArrayList<Pastilla>,
    val sectionPastillaType: SectionPastillaType,
    val listener: OnItemClickListeners? = null
) : RecyclerView.Adapter<CustomDetailPastillaAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.pastilla, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        configPastilla(viewHolder, data[position])
    }

    private fun configPastilla(viewHolder: ViewHolder, pastilla: Pastilla) {
        var titlePastilla =""
        // Items tagged "isAccount" get the title followed by "  -  ". All other items get the
        // title followed by ":  ". An empty title gives no prefix at all.
        titlePastilla = if (pastilla.tag == "isAccount") {
            if(pastilla.title.isNotEmpty()){
                pastilla.title.capitalized() + "  -  "
            }else{
                ""
            } }else{
            if(pastilla.title.isNotEmpty()){
                pastilla.title.capitalized() + ":  "
            }else{
                ""
            }
        }

        viewHolder.title.text = titlePastilla
        viewHolder.title.setTextColor(context.getColor(R.color.fontColorSoft))
        viewHolder.value.text = pastilla.message.asHtml()
        // Only description sections cap the value text, at four lines.
        if(sectionPastillaType == SectionPastillaType.description){
            viewHolder.value.maxLines = 4
        }
        // If the item has no textColor, the value uses fontColor.
        viewHolder.value.setTextColor(context.getColor(pastilla.textColor ?: R.color.fontColor))

    }

    override fun getItemCount(): Int = data.size

    /**
     * Returns the item typed as Any. An id outside the list's range throws.
     */
    fun getItem(id: Int): Any {
        return data[id]
    }

    fun onItemClick(position: Int) {
        // With no listener, clicks do nothing.
        listener?.onItemClick(data[position])
    }

    fun onItemLongClick(position: Int) {
        listener?.onItemLongClick(data[position])
    }

    interface OnItemClickListeners {
        fun onItemClick(pastilla: Pastilla)
        fun onItemLongClick(pastilla: Pastilla)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {

        var title: TextView = view.findViewById(R.id.title)
        var value: TextView = view.findViewById(R.id.value)

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(view: View) {
            // The position is read when the click happens, so it matches the row's current place
            // in the adapter.
            onItemClick(this.bindingAdapterPosition)
        }

        override fun onLongClick(view: View): Boolean {
            onItemLongClick(this.bindingAdapterPosition)
            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }
    }

}
