/*
 * Groups form rows under a title with a footer and an optional bottom-right button, and holds the
 * adapter that renders them.
 */
package net.alvedor.repcamp.ui.formBuilder.adapters

import java.util.ArrayList
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowsAdapter

class FormSection {
    constructor()
    constructor(title: String) {
        this.title = title
    }

    /**
     * A null row is not added; the argument is returned unchanged.
     */
    fun addRow(row: FormRow?): FormRow? {
        row?.let{ rows.add(it) }
        return row
    }

    lateinit var adapter: FormRowsAdapter
    var hideTitle = false
    var isHidden = false
    var title: String = ""
    var rows: ArrayList<FormRow> = arrayListOf()
    var footerInfo: String = ""
    var rightBottomButtonIsHidden: Boolean = true
    var rightBottomButtonText: String = ""

    /**
     * Check this before reading adapter, which throws until assigned.
     */
    val isAdapterInitialized: Boolean
        get() = this::adapter.isInitialized
}
