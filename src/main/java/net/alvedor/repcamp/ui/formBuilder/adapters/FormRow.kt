/*
 * Describes one form row: its type, title, current value, choice list and display options such as
 * hidden, enabled, required, icon, colour and a maximum length. The value is set through
 * setRowValue or the renamed setter.
 */
package net.alvedor.repcamp.ui.formBuilder.adapters

import android.graphics.Bitmap
import java.util.ArrayList
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes

data class FormRow(
        var tag: String = "",
        var type: FormRowTypes,
        var title: String = "",
        @set:JvmName("assignRowValue") var rowValue: FormRowValueObject? = null,
        var footerInfo: String = "",
        var spinnerArray: ArrayList<FormRowValueObject> = arrayListOf(),
        var required: Boolean = false,
        var textAreaHeight: Int = 150,
        var isHidden: Boolean = false,
        var isEnabled: Boolean = true,
        var rightIcon: Int? = null,
        var bitmap: Bitmap? = null,
        var buttonColor: Int? = null,
        var singleCheckBox: Boolean = false,
        var shouldShowRemoveButton: Boolean = false,
        var maxLength: Int? = null
) {
        /**
         * Java-style setter the forms call; the property's own JVM setter is renamed to make room.
         */
        fun setRowValue(value: FormRowValueObject?) {
                rowValue = value
        }
}
