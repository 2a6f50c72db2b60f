/*
 * Groups draft rows under a titled section, holding the passed list itself.
 */
package net.alvedor.repcamp.domain.company

import java.util.ArrayList

class DraftItemToManageSection(
        val title: String,
        val drafts: ArrayList<DraftItemToManage>
)
