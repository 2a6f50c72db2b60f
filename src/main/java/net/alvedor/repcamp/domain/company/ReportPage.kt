/*
 * One report page: title, description, layout kind and report types, empty by default.
 */
package net.alvedor.repcamp.domain.company

data class ReportPage (
        val title: String,
        val description: String,
        val pageType: ReportPageType,
        val types: ArrayList<ReportType> = arrayListOf<ReportType>()
)
