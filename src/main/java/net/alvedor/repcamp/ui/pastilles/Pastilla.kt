package net.alvedor.repcamp.ui.pastilles

import android.graphics.Bitmap
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task

/**
 * Every field has a default, so Pastilla() gives a one-line entry with no action. The var fields
 * still take part in equals/hashCode, so changing them alters equality. Each instance
 * gets its own userRelations map.
 */
data class Pastilla constructor(
    val id: Int? = null,
    val tag: String? = "",
    var title: String = "",
    var message: String = "",
    val alertColor: Int? = R.color.dynamicRed,
    var textColor: Int? = R.color.fontColor,
    val account: Account? = null,
    val accountItem: AccountItem? = null,
    val rep: Rep? = null,
    val contact: Contact? = null,
    var action: PastillaAction = PastillaAction.none,
    val image: Bitmap? = null,
    val imageUri: String = "",
    val isEditable: Boolean = false,
    val numberOfLines: Int = 1,
    val linetrough: String? = "",
    var accountGUID: String = "",
    var userRelations: HashMap<String, String> = HashMap(),
    var task: Task? = null,
)
