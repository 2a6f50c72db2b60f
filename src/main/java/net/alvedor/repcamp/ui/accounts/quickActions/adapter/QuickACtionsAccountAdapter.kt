/*
 * Fills each row of an account list from a database cursor, showing one of the account's two names
 * as the title and the other as the subtitle. Rows flagged as "various" that have no fiscal name
 * get a fixed one-time-customer label instead. The name order comes from a user setting, read on
 * every bind.
 */
package net.alvedor.repcamp.ui.accounts.quickActions.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

class QuickACtionsAccountAdapter(context: Context, c: Cursor?): CursorAdapter(context, c, 0) {

    /**
     * Reassigned on every bindView, so these hold only the views of the most recently bound cell.
     */
    private lateinit var title: TextView
    private lateinit var subtitle: TextView

    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(R.layout.quick_actions_account_list_cell,viewGroup, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        title = view.findViewById(R.id.commercialName)
        subtitle = view.findViewById(R.id.fiscalName)

        val fiscalName = cursor.getString("fiscalName") ?: ""
        val tradeName = cursor.getString("tradeName") ?: ""

        // A missing "various" value reads as 0, so the row is treated as a regular account.
        val various = cursor.getInt("various") ?: 0

        // With various = 1 and fiscalName = "", the title becomes the one-time-customer string.
        // The subtitle is cleared explicitly because a recycled cell would otherwise keep its old
        // text.
        if (various == 1 && fiscalName.isEmpty()){
            title.text = context.getString(R.string.One_time_customer)
            subtitle.text = ""
        }
        else{ //se il nome prevalente è commer
            // Whichever name the setting favours becomes the title, and the other fills the
            // subtitle.
            if (UserSettings.predominatesTradeName()) {
                title.text = tradeName
                subtitle.text = fiscalName
            }else{ //se il nome prevalente è fiscal
                title.text = fiscalName
                subtitle.text = tradeName
            }
        }
    }
}
