/*
 * Displays a list of mixed domain records in a RecyclerView, with every row inflated from one
 * shared cell layout. The Entity passed to the constructor decides, on each bind, which type
 * `data[position]` is cast to and which MainEntityConfigFunctions routine fills the cell. Each
 * routine receives a callback that attaches click and long-click handlers, which forward the view
 * and bound position to the optional listener. `shouldLoadView` gates binding for opportunity,
 * contact and case rows, and for accounts it chooses between two item types. The adapter reads
 * `data` directly, so changes to that list need the usual RecyclerView notify calls.
 */
package net.alvedor.repcamp.ui.generic.genericAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.CampaignActivity
import net.alvedor.repcamp.domain.company.CaseItem
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.OpportunityItem
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.Suspect
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

/**
 * Every element of `data` must have the runtime type that `entity` implies, because
 * onBindViewHolder casts without checking. OTCGUID is used only for account rows.
 */
class MainEntityRecyclerAdapter(
        val context: Context,
        val data: ArrayList<Any>,
        val entity: Entity,
        val shouldLoadView: Boolean = false,
        private val OTCGUID: String = "",
        val shouldUseSecondaryBackground: Boolean = false,
        val listener: OnItemClickEvents?) : RecyclerView.Adapter<MainEntityRecyclerAdapter.ViewHolder>() {

    /**
     * The inflater is created once from `context` and reused for every new cell.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout is the same whatever the entity is. Passing false for attachToRoot leaves
        // adding the view to RecyclerView.
        val view = mInflater.inflate(R.layout.main_entity_cell, parent, false)
        return ViewHolder(view)
    }

    /**
     * Picks a branch by `entity`, casts the element at `position` and hands the holder's itemView
     * to a config routine. A type mismatch throws ClassCastException here. The handlers capture
     * `position` at bind time, so they report that index until the row is bound again.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        when (entity) {
            // `run { }` here acts the same as the plain blocks used in the other branches.
            Entity.opportunity -> run {
                // When the flag is false, nothing is written to the cell. A recycled holder
                // therefore keeps whatever content and listeners it last had.
                if (shouldLoadView) {
                    val opportunityItem = data[position] as OpportunityItem
                    MainEntityConfigFunctions.configOpportunityItem(opportunityItem,
                            viewHolder.itemView,
                            context,
                            shouldUseSecondaryBackground = shouldUseSecondaryBackground) { view ->
                        view.setOnClickListener { listener?.onItemClickListener(view, position) }
                        // Returning true marks the long press as consumed, so releasing the finger
                        // does not also fire the click handler.
                        view.setOnLongClickListener {
                            listener?.onItemLongClickListener(view, position)
                            return@setOnLongClickListener true
                        }
                    }
                }
            }
            Entity.contact -> {
                if (shouldLoadView) {
                    val contactListItem = data[position] as ContactListItem
                    MainEntityConfigFunctions.configContactListItem(contactListItem,
                            viewHolder.itemView,
                            context,
                            shouldUseSecondaryBackground = shouldUseSecondaryBackground) { view ->
                        view.setOnClickListener { listener?.onItemClickListener(view, position) }
                        view.setOnLongClickListener {
                            listener?.onItemLongClickListener(view, position)
                            return@setOnLongClickListener true
                        }
                    }
                }
            }
            // Lead rows are bound whatever the value of `shouldLoadView`, and the element must
            // always be a Lead.
            Entity.lead -> {
                val leadItem = data[position] as Lead
                MainEntityConfigFunctions.configLead(leadItem,
                        viewHolder.itemView,
                        context,
                        shouldUseSecondaryBackground = shouldUseSecondaryBackground) { view ->
                    view.setOnClickListener { listener?.onItemClickListener(view, position) }
                    view.setOnLongClickListener {
                        listener?.onItemLongClickListener(view, position)
                        return@setOnLongClickListener true
                    }
                }
            }
            Entity.caseEntity -> {
                if (shouldLoadView) {
                    val caseItem = data[position] as CaseItem
                    MainEntityConfigFunctions.configCaseItem(caseItem,
                            viewHolder.itemView,
                            context,
                            shouldUseSecondaryBackground = shouldUseSecondaryBackground) { view ->
                        view.setOnClickListener { listener?.onItemClickListener(view, position) }
                        // In this lambda the last expression, `true`, is the return value, which
                        // has the same effect as the labeled return used in the branches above.
                        view.setOnLongClickListener {
                            listener?.onItemLongClickListener(view, position)
                            true
                        }
                    }
                }
            }
            // Account is the only entity where the flag switches type rather than skipping the
            // bind. True expects AccountItem elements and false expects Account elements, and
            // OTCGUID is passed in both cases.
            Entity.account -> {
                if (shouldLoadView) {
                    val accountItem = data[position] as AccountItem
                    MainEntityConfigFunctions.configAccountItem(accountItem,
                            OTCGUID,
                            viewHolder.itemView,
                            context,
                            shouldUseSecondaryBackground) { view ->
                        view.setOnClickListener { listener?.onItemClickListener(view, position) }
                        view.setOnLongClickListener {
                            listener?.onItemLongClickListener(view, position)
                            true
                        }
                    }
                } else {
                    // This cast only works if the list was built with full Account objects, which
                    // is expected when `shouldLoadView` is false.
                    val accountObject = data[position] as Account
                    MainEntityConfigFunctions.configAccount(accountObject,
                            OTCGUID,
                            viewHolder.itemView,
                            context,
                            shouldUseSecondaryBackground) { view ->
                        view.setOnClickListener { listener?.onItemClickListener(view, position) }
                        view.setOnLongClickListener {
                            listener?.onItemLongClickListener(view, position)
                            true
                        }
                    }
                }
            }
            // Campaign activity, suspect, order and work order rows are always bound, with no
            // check of `shouldLoadView`.
            Entity.campaignActivity -> {
                val caampaignActivity = data[position] as CampaignActivity
                MainEntityConfigFunctions.configCampaignActivity(caampaignActivity,
                        viewHolder.itemView,
                        context, shouldUseSecondaryBackground) { view ->
                    view.setOnClickListener { listener?.onItemClickListener(view, position) }
                    view.setOnLongClickListener {
                        listener?.onItemLongClickListener(view, position)
                        true
                    }
                }
            }
            Entity.suspect -> {
                val suspect = data[position] as Suspect
                MainEntityConfigFunctions.configSuspects(suspect,
                        viewHolder.itemView,
                        context,
                        shouldUseSecondaryBackground) { view ->
                    view.setOnClickListener { listener?.onItemClickListener(view, position) }
                    view.setOnLongClickListener {
                        listener?.onItemLongClickListener(view, position)
                        true
                    }
                }
            }
            // Order elements go to configOrdersQuotes, so one routine lays out this entity's
            // cells.
            Entity.order -> {
                val order = data[position] as Order
                MainEntityConfigFunctions.configOrdersQuotes(order,
                        viewHolder.itemView,
                        context, shouldUseSecondaryBackground = shouldUseSecondaryBackground) { view ->
                    view.setOnClickListener { listener?.onItemClickListener(view, position) }
                    view.setOnLongClickListener {
                        listener?.onItemLongClickListener(view, position)
                        true
                    }
                }
            }
            // Work orders use their own WorkOrder type and routine, separate from Order. Any
            // entity not matched by a branch falls into the empty else, and its cell is left as
            // inflated or as last bound.
            Entity.workOrder -> {
                val order = data[position] as WorkOrder
                MainEntityConfigFunctions.configWorkOrders(order,
                        viewHolder.itemView,
                        context,
                        shouldUseSecondaryBackground = shouldUseSecondaryBackground) { view ->
                    view.setOnClickListener { listener?.onItemClickListener(view, position) }
                    view.setOnLongClickListener {
                        listener?.onItemLongClickListener(view, position)
                        true
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * The row count comes straight from `data`. An empty list shows no rows, and onBindViewHolder
     * is never called.
     */
    override fun getItemCount(): Int = data.size

    /**
     * Returns the raw element without a cast, so callers must cast it to the type for `entity`. An
     * index outside `data` throws IndexOutOfBoundsException.
     */
    fun getItem(id: Int): Any {
        return data[id]
    }

    /**
     * The holder keeps no child view references of its own. All setup goes through itemView in
     * onBindViewHolder.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
