/*
 * Layout kinds a ReportPage can take: a bar chart or a three-column list.
 */
package net.alvedor.repcamp.domain.company

enum class ReportPageType{
    barChart, threeColumnList
}
