/*
 * Fills a list with one row per User from the given list, built from the sign_in_user_cell layout.
 * getView reuses rows passed back as convertView. A fresh row gets a ViewHolder kept in its tag,
 * and a reused row returns that holder, so each row looks up its child views only once. getItem,
 * getCount and getItemId all read the users list directly, and the position serves as the id.
 */
package net.alvedor.repcamp.ui.login.users.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.supervis.EndpointType
import net.alvedor.repcamp.domain.supervis.User
import net.alvedor.repcamp.utils.GeneralUtils

class SignedUsersAdapter(val context: Context, val users: ArrayList<User>) : BaseAdapter() {

    /**
     * Each reference is null when the row is null or lacks that id, and getView's safe calls then
     * skip that view.
     */
    private class ViewHolder(row: View?) {
        var avatar: ImageView? = row?.findViewById(R.id.avatar)
        var avatarInitials: TextView? = row?.findViewById(R.id.avatar_initials)
        var name: TextView? = row?.findViewById(R.id.user_name)
        var email: TextView? = row?.findViewById(R.id.user_email)
        var endpoint: TextView? = row?.findViewById(R.id.user_end_point)

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val viewHolder: SignedUsersAdapter.ViewHolder

        if (convertView == null) {

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.sign_in_user_cell, null)

            viewHolder = SignedUsersAdapter.ViewHolder(view)
            view.tag = viewHolder


        } else {

            view = convertView
            // The cast holds because every row this adapter returns got a ViewHolder tag in the
            // branch above.
            viewHolder = convertView.tag as SignedUsersAdapter.ViewHolder

        }


        val user = getItem(position) as User

        GeneralUtils.setImageOrInitials(context, user.imageUri, user.getName(), viewHolder.avatar, viewHolder.avatarInitials)

        viewHolder.name?.apply {
            text = user.getName()
        }

        viewHolder.email?.apply {
            text = user.email
        }

        // Cloud endpoints are shown by name, others by their web address
        viewHolder.endpoint?.apply {
            text = if (user.targetEndpoint.type == EndpointType.cloud) user.targetEndpoint.name
            else user.targetEndpoint.web
        }

        return view

    }

    override fun getItem(position: Int): Any {
        return users[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the position, so an item's id changes if the list is reordered.
        return position.toLong()
    }

    override fun getCount(): Int {
        return users.count()
    }
}
