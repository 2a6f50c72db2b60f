package net.alvedor.repcamp.utils

import android.content.Context
import android.widget.Toast
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

/**
 * Each limit is a character count for a form field, compared with String.length by
 * isLengthTooLongForAlvedor.
 */
object FormRowsLength {

    const val CONTACT_NAME = 40
    const val CONTACT_LAST_NAME = 50

    const val CONTACT_RELATION = 100

    const val CONTACT_DEPARTMENT = 40

    const val CONTACT_ALIAS = 40

    const val CONTACT_EMAIL = 50

    const val CONTACT_TELEFON = 30

    const val ACCOUNT_NIF = 21

    const val ACCOUNT_EMAIL = 50

    const val ACCOUNT_TELEFON = 30

    const val ACCOUNT_FISCAL_NAME = 120

    const val ACCOUNT_TRADE_NAME = 120

    const val ADDRESS1 = 40

    const val ADDRESS2 = 40

    const val ZIP_CODE = 20

    const val CITY = 40

    const val ORDER_OBERVATION = 1000

    const val ORDER_LINE_COMMENT = 250


    /**
     * The result is passed to callback once, before this returns: true after the error toast is
     * shown, false otherwise.
     */
    fun isLengthTooLongForAlvedor(
        context: Context,
        fieldInfo: FormRowLengthCheck,
        callback: (Boolean) -> Unit
    ) {

        // Only a length above maxLength counts as too long, so at most maxLength
        // characters pass; with CONTACT_NAME 40, 40 pass and 41 do not.
        if (fieldInfo.fieldToCheck.length > fieldInfo.maxLength) {
            CustomToast.make(
                context,
                String.format(
                    context.getString(R.string.The_field_xxx_is_too_long),
                    fieldInfo.fieldName.lowercase(),
                    fieldInfo.maxLength.toString()
                ),
                Toast.LENGTH_LONG,
                isError = true
            )
            callback(true)
        } else {
            callback(false)
        }

    }


}
