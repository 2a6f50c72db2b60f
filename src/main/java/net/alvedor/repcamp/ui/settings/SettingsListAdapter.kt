package net.alvedor.repcamp.ui.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.alvedor.repcamp.R

class SettingsListAdapter(val context: Context, val items: ArrayList<SettingItem>, private val listener: SettingsListInterface) :
    RecyclerView.Adapter<SettingsListAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)


    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var titleTV: TextView? = null
        var icon: ImageView? = null

        init {
            // Store the itemView widgets in your ViewHolder
            titleTV = view.findViewById(R.id.title)
            icon = view.findViewById(R.id.icon)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The position is read at click time rather than captured at bind, so it reflects any
            // moves since the row was bound.
            onItemClick(bindingAdapterPosition)
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.settings_cell, parent, false)

        // Each holder sets itself as the row's click listener in init, so the holder returned
        // below, built last, is the one that receives clicks.
        view.tag = MyViewHolder(view)
        // Return a new holder instance
        return MyViewHolder(view)
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        // Get the data model based on position
        val setting = items[position]
        // Set item views based on your views and data model
        val textView = viewHolder.titleTV
        textView?.text = setting.title

        // setting.icon must be a drawable resource id; ContextCompat.getDrawable throws if it does
        // not resolve.
        viewHolder.icon?.setImageDrawable(ContextCompat.getDrawable(context, setting.icon))
    }

    // Returns the total count of items in the list
    override fun getItemCount(): Int {
        return items.size
    }

    fun onItemClick(position: Int) {
        listener.onItemClick(items[position])
    }

    interface SettingsListInterface {
        fun onItemClick(item: SettingItem)
    }
}
