/*
 * Selects which kind of draft ManageDraftsFrg lists and opens.
 */
package net.alvedor.repcamp.ui.generic.manageDrafts

enum class ManageDraftsType {
    order,
    workorder,
    quote
}
