/*
 * Form callbacks for value changes, clicks, row removal and the section button, given row and
 * section positions.
 */
package net.alvedor.repcamp.ui.formBuilder.adapters

interface OnValueChangeListener {
    fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int)
    /**
     * Only onValueChange must be implemented; the others default to doing nothing.
     */
    fun onRightBottomButtonClickListener(section: FormSection, sectionPosition: Int) {}
    fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {}
    fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int, sectionPosition: Int) {}
}
