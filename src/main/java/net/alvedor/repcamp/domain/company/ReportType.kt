/*
 * Report kinds a ReportPage can list, covering order counts, item quantities and order amounts per
 * month or quarter, plus two- and three-year comparisons.
 */
package net.alvedor.repcamp.domain.company

enum class ReportType {
    numberOfOrdersPerMonth, itemsQuantityPerMonth, amountOrdersPerMonthCurrentYear, amountOrders1stQuarterCurrentYear,
    amountOrders2ndQuarterCurrentYear, amountOrders3rdQuarterCurrentYear, amountOrders4thQuarterCurrentYear, amountOrdersPerMonth2YearComparision,
    amountOrders1stQuarter2YearComparision, amountOrders2ndQuarter2YearComparision, amountOrders3rdQuarter2YearComparision,  amountOrders4thQuarter2YearComparision,
    itemsQuantity3YearComparision, itemsAmount3YearComparision

}
