/*
 * Supplies a ListView adapter over a list of SignUpCompanySample items and shows each item's title
 * in a row inflated from sign_up_company_sample_cell. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the name TextView is looked up once per inflated row.
 */
package net.alvedor.repcamp.ui.login.signup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.util.ArrayList
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.SignUpCompanySample

class SignUpCompanySampleAdapter(
    val context: Context,
    val samples: ArrayList<SignUpCompanySample>
) : BaseAdapter() {

    /**
     * Caches the row's name TextView. If row is null, name stays null and getView skips setting
     * the text.
     */
    private class ViewHolder(row: View?) {
        var name: TextView? = null

        init {
            this.name = row?.findViewById(R.id.name)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.sign_up_company_sample_cell, null)
            holder = ViewHolder(view)
            // Storing the holder in the tag lets the recycled branch cast convertView.tag back to
            // ViewHolder. Without this, that cast would fail.
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        holder.name?.text = samples[position].title
        return view
    }

    override fun getItem(position: Int): Any {
        return samples[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so an item's id changes if samples is reordered.
        return position.toLong()
    }

    override fun getCount(): Int {
        return samples.size
    }
}
