/*
 * Lists where a rank comes from, each tagged with a string value.
 */
package net.alvedor.repcamp.domain.company

enum class RankOrigin(val value: String) {
    none(""),
    base("rank_origin_base"),
    priceList("rank_origin_priceList"),
    commercialCard("rank_origin_comercial_card")
}
