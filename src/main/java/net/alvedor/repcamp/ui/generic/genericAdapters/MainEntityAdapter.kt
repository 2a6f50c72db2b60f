/*
 * Fills list rows from a database cursor, using one row layout for every record type and drawing
 * each row according to the entity type given at construction. For each row, bindView saves the
 * cursor's position and asks the repository for that entity to read the current row into values.
 * It then hands those values and the row view to a MainEntityConfigFunctions routine. Each routine
 * also receives a lambda that attaches click and long-click handlers, and these handlers report
 * the saved position to the optional listener. Flags fixed in the constructor decide whether some
 * entity types are drawn at all, which background is used, and which data shape accounts are read
 * into.
 */
package net.alvedor.repcamp.ui.generic.genericAdapters

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.CampaignActivityRepository
import net.alvedor.repcamp.db.repositories.CaseRepository
import net.alvedor.repcamp.db.repositories.ContactRepository
import net.alvedor.repcamp.db.repositories.LeadRepository
import net.alvedor.repcamp.db.repositories.OpportunityRepository
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.SuspectRepository
import net.alvedor.repcamp.db.repositories.WorkOrderRepository
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

/**
 * The cursor goes to CursorAdapter with flags 0, which sets neither auto-requery nor
 * content-observer registration, so changes reach the list only when a new cursor is swapped in.
 * The shouldLoadView flag defaults to false. With that default, opportunity, contact and case rows
 * are not filled, and account and prospect rows use the non-search path. OTCGUID is used only by
 * the account and prospect branch. With a null listener, clicks and long clicks are still consumed
 * but reported nowhere.
 */
class MainEntityAdapter(
    val context: Context,
    val c: Cursor?,
    val entity: Entity,
    val shouldLoadView: Boolean = false,
    private val OTCGUID: String = "",
    private val shouldUseSecondaryBackground: Boolean = false,
    val listener: OnItemClickEvents?,
) : CursorAdapter(
    context,
    c,
    0
) {
    /**
     * Every entity type shares this single layout. Passing the parent lets the inflater resolve
     * layout parameters against it, and attachToRoot is false because the list itself attaches the
     * returned row.
     */
    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View {
        return LayoutInflater.from(context).inflate(
            R.layout.main_entity_cell,
            viewGroup,
            false
        )
    }

    /**
     * CursorAdapter calls this after moving the shared cursor to the row being bound. Everything
     * read here must therefore come from the cursor's current row.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // The position is captured now because the cursor keeps moving as other rows bind. For
        // example, a view bound while the cursor sits on row 3 reports 3 when clicked, even after
        // the cursor has moved on. When a recycled view is bound again, it gets new handlers
        // holding its new position.
        val position = cursor.position

        // The entity is fixed for the adapter's lifetime, so every row takes the same branch.
        // Types without a branch fall to else, and their rows are not filled.
        when (entity) {
            Entity.opportunity -> {
                // When shouldLoadView is false, nothing is read or configured here. The row then
                // keeps whatever state it was inflated or last bound with.
                if (shouldLoadView) {
                    val opportunity = OpportunityRepository.getValuesSearch(cursor, true)

                    MainEntityConfigFunctions.configOpportunityItem(
                        opportunity, view, context,
                        shouldUseSecondaryBackground
                    ) {
                        // A plain click forwards the clicked view and the row position captured at
                        // bind time.
                        it.setOnClickListener {
                            listener?.onItemClickListener(it, position)
                        }
                        it.setOnLongClickListener {
                            listener?.onItemLongClickListener(
                                it,
                                position
                            )
                            // Returning true marks the long press as consumed.
                            true
                        }
                    }
                }
            }
            // Contacts are read with a list-item reader and no extra flag, unlike the search
            // readers used for opportunities and cases.
            Entity.contact -> {
                if (shouldLoadView) {
                    val contact = ContactRepository.getValuesForListItem(cursor)

                    MainEntityConfigFunctions.configContactListItem(
                        contact, view, context,
                        shouldUseSecondaryBackground
                    ) {
                        it.setOnClickListener {
                            listener?.onItemClickListener(it, position)
                        }
                        it.setOnLongClickListener {
                            listener?.onItemLongClickListener(
                                it,
                                position
                            )
                            true
                        }
                    }
                }
            }
            // Leads are drawn whether or not shouldLoadView is set, as are campaign activities,
            // suspects, orders and work orders.
            Entity.lead -> {
                val value = LeadRepository.getValues(cursor, true)

                MainEntityConfigFunctions.configLead(
                    value, view,
                    context,
                    shouldUseSecondaryBackground
                ) {
                    it.setOnClickListener {
                        listener?.onItemClickListener(it, position)
                    }
                    it.setOnLongClickListener {
                        listener?.onItemLongClickListener(
                            it,
                            position
                        )
                        true
                    }
                }
            }
            // Cases follow the same rule as opportunities: they are read with the search reader
            // only when shouldLoadView is true.
            Entity.caseEntity -> {
                if (shouldLoadView) {
                    val values = CaseRepository.getValuesSearch(cursor, true)

                    MainEntityConfigFunctions.configCaseItem(
                        values, view, context,
                        shouldUseSecondaryBackground
                    ) {
                        it.setOnClickListener {
                            listener?.onItemClickListener(it, position)
                        }
                        it.setOnLongClickListener {
                            listener?.onItemLongClickListener(
                                it,
                                position
                            )
                            true
                        }
                    }
                }
            }

            // Prospects share the account branch, so both are read and drawn by the account
            // routines and both receive OTCGUID.
            Entity.prospect,
            Entity.account -> {
                // The flag selects the data shape: the account-item reader feeds
                // configAccountItem, while the plain reader in the else branch feeds
                // configAccount.
                if (shouldLoadView) {
                    val account = AccountRepository.getValuesForAccountItem(cursor, true)

                    MainEntityConfigFunctions.configAccountItem(
                        account, OTCGUID, view, context,
                        shouldUseSecondaryBackground
                    ) {
                        it.setOnClickListener {
                            listener?.onItemClickListener(it, position)
                        }
                        it.setOnLongClickListener {
                            listener?.onItemLongClickListener(
                                it,
                                position
                            )
                            true
                        }
                    }
                } else {
                    // This path runs in the default case where shouldLoadView is false, so
                    // accounts and prospects are still drawn.
                    val values = AccountRepository.getValues(cursor, true)

                    MainEntityConfigFunctions.configAccount(
                        values, OTCGUID, view, context,
                        shouldUseSecondaryBackground
                    ) {
                        it.setOnClickListener {
                            listener?.onItemClickListener(it, position)
                        }
                        it.setOnLongClickListener {
                            listener?.onItemLongClickListener(
                                it,
                                position
                            )
                            true
                        }
                    }
                }

            }
            Entity.campaignActivity -> {
                // The campaign activity reader takes two boolean arguments, where the other
                // readers take one.
                val values = CampaignActivityRepository.getValues(cursor, true, true)

                MainEntityConfigFunctions.configCampaignActivity(
                    values, view,
                    context,
                    shouldUseSecondaryBackground
                ) {
                    it.setOnClickListener {
                        listener?.onItemClickListener(it, position)
                    }
                    it.setOnLongClickListener {
                        listener?.onItemLongClickListener(
                            it,
                            position
                        )
                        true
                    }
                }
            }
            Entity.suspect -> {
                val values = SuspectRepository.getValues(cursor, true)

                MainEntityConfigFunctions.configSuspects(
                    values, view,
                    context,
                    shouldUseSecondaryBackground
                ) {
                    it.setOnClickListener {
                        listener?.onItemClickListener(it, position)
                    }
                    it.setOnLongClickListener {
                        listener?.onItemLongClickListener(
                            it,
                            position
                        )
                        true
                    }
                }
            }
            // The orders reader comes from OrderRepository, and its values go to
            // configOrdersQuotes.
            Entity.order -> {
                val values = OrderRepository.getValuesForView(cursor, true)

                MainEntityConfigFunctions.configOrdersQuotes(
                    values, view,
                    context,
                    shouldUseSecondaryBackground
                ) {
                    it.setOnClickListener {
                        listener?.onItemClickListener(it, position)
                    }
                    it.setOnLongClickListener {
                        listener?.onItemLongClickListener(
                            it,
                            position
                        )
                        true
                    }
                }
            }
            Entity.workOrder -> {
                // The work order reader receives false as its boolean argument, where the other
                // readers receive true.
                val values = WorkOrderRepository.getValues(cursor, false)

                MainEntityConfigFunctions.configWorkOrders(
                    values, view,
                    context,
                    shouldUseSecondaryBackground
                ) {
                    it.setOnClickListener {
                        listener?.onItemClickListener(it, position)
                    }
                    it.setOnLongClickListener {
                        listener?.onItemLongClickListener(
                            it,
                            position
                        )
                        true
                    }
                }
            }
            else -> {}

        }
    }
}
