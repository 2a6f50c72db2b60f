/*
 * Serves the users list to an AdapterView. Count and item come straight from the list, and each
 * item's id is its position. getView reuses a recycled cell when one is given, and otherwise
 * inflates a new one.
 */
package net.alvedor.repcamp.ui.generic.genericAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import net.alvedor.repcamp.databinding.AssignedUserAvatarViewBinding
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * One avatar per rep for a grid: the rep's picture, or the initials of the rep's name.
 */
class AssignedRepsAdapter(val context: Context, val users: ArrayList<Rep>) : BaseAdapter() {

    override fun getCount(): Int = users.size

    override fun getItem(position: Int): Any = users[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Binding to convertView reuses the recycled cell. A new cell is inflated against parent
        // without being attached to it.
        val binding = convertView?.let { AssignedUserAvatarViewBinding.bind(it) }
            ?: AssignedUserAvatarViewBinding.inflate(LayoutInflater.from(context), parent, false)
        val rep = users[position]
        GeneralUtils.setImageOrInitials(context, rep.userUriImage, rep.getName(), binding.ownerImage, binding.ownerImageInitials)
        return binding.root
    }
}
