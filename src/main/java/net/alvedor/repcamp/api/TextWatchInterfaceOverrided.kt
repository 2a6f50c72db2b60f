/*
 * Lets a TextWatcher implementation supply only onTextChanged, because the other two callbacks get
 * empty default bodies.
 */
package net.alvedor.repcamp.api

import android.text.Editable
import android.text.TextWatcher

interface TextWatchInterfaceOverrided : TextWatcher{

    override fun afterTextChanged(s: Editable) {
        // Intentionally empty
    }
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
        // Intentionally empty
    }
    /**
     * Has no body, so every implementer must handle each text change here.
     */
    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    )
}
