/*
 * Thirteen plain task cell kinds with no attached data.
 */
package net.alvedor.repcamp.api.services

enum class TaskCellType {
    sectionTitleCell,
    assignedCell,
    titleCell,
    contentCell,
    dateCell,
    locationCell,
    relatedToCell,
    closeCommentCell,
    closeResultCell,
    datesCell,
    worklogCell,
    titleContentCell,
    invitedCell
}
