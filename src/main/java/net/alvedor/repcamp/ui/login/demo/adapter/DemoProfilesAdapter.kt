/*
 * Shows each DemoUser as a card with an avatar and four text fields, for use in a list or grid.
 * getView either inflates a new try_the_demo_cell row and caches its child views in a ViewHolder
 * stored as the row's tag, or reads that holder back from a recycled row. It then binds the click
 * listener and the user's data. getCount, getItem and getItemId all index straight into demoUsers,
 * so a row's position also serves as its id.
 */
package net.alvedor.repcamp.ui.login.demo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.card.MaterialCardView

import java.io.IOException
import java.net.MalformedURLException

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.DemoUser
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.ImageUtils

/**
 * When listener is null, taps on a card are ignored.
 */
class DemoProfilesAdapter (val context: Context, val demoUsers: ArrayList<DemoUser>, val listener: OnItemClickEvents?): BaseAdapter() {
    override fun getView(position: Int, c: View?, parent: ViewGroup): View {
        var convertView:View? = c

        val holder: ViewHolder
        if (convertView == null) {
            var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.try_the_demo_cell, null)
            holder = ViewHolder(convertView)

            convertView?.tag = holder

        } else {
            holder = convertView?.tag as ViewHolder
        }

        // The listener is set again on every bind so that a reused card reports its current
        // position. A card first bound at 0 and later reused at 5 reports 5.
        holder.cardView?.let { cardView ->
            cardView.setOnClickListener {
                listener?.onItemClickListener(cardView, position)
            }
        }

        val demoUser: DemoUser = demoUsers[position]
        try {
            // The avatar is forced non-null, so a row without demo_user_avatar throws here. A
            // failed image load is only printed, and the text fields below are still filled.
            ImageUtils.loadImage(context, "", R.drawable.user_profile_placeholder, holder.avatar!!, true, imageAsDrawable = demoUser.image)
        } catch (ex: MalformedURLException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        holder.name?.text = demoUser.name
        holder.description?.text = demoUser.title
        holder.companyHeader?.text = demoUser.label
        holder.companyDescription?.text = demoUser.subtitle

        return convertView
    }

    override fun getItem(position: Int): Any {
        return demoUsers[position]
    }

    /**
     * The id is just the position, so ids change when the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return demoUsers.size
    }

    /**
     * A lookup that finds no view gives null, and the `?.` calls in getView then skip that field.
     */
    private class ViewHolder(row: View?)  {
        var cardView: MaterialCardView? = row?.findViewById(R.id.card_view)
        var avatar: ImageView? = row?.findViewById(R.id.demo_user_avatar) as ImageView?
        var name: TextView? = row?.findViewById(R.id.demo_user_name) as TextView?
        var description: TextView? = row?.findViewById(R.id.demo_user_description) as TextView?
        var companyHeader: TextView? = row?.findViewById(R.id.demo_company_header) as TextView?
        var companyDescription: TextView? = row?.findViewById(R.id.demo_company_description) as TextView?
    }

}
