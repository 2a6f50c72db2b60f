/*
 * Maps each product detail field to a fixed text key held in value; the enum name and its key
 * differ in spelling, for example eqTax carries eq_tax, so anything matching keys must use value
 * rather than name.
 */
package net.alvedor.repcamp.api.services

enum class ProductDetailFields(val value: String) {
    tax("tax"),
    eqTax("eq_tax"),
    stockUnits("stock_units"),
    rrt("rrt"),
    minQuan("min_quan"),
    maxQuan("max_quant"),
    isService("is_service"),
    presentation("presentation"),
    newFromToDate("new_from_to_date"),
    dateAvailable("date_available"),
    multiple("multiple"),
    billingUnits("billing_units"),
    dimensions("dimensions"),
    alternativeCode1("alternative_code1"),
    alternativeCode2("alternative_code2"),
    alternativeCode3("alternative_code3"),
    family("family"),
    subFamily("subfamily"),
    category("category"),
    type("type"),
    productVarious("roduct_various"),
    groupedCode("grouped_code")
}
