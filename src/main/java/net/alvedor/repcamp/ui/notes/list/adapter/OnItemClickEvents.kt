/*
 * Callbacks for card taps; handling long presses is optional.
 */
package net.alvedor.repcamp.ui.notes.list.adapter

import android.view.View

interface OnItemClickEvents {
    fun onItemClickListener(view: View, position: Int)
    fun onItemLongClickListener(view: View, position: Int) {}
}
