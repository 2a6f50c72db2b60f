/*
 * Labels where a price came from: base, price list or commercial card, each with a rank variant,
 * plus none.
 */
package net.alvedor.repcamp.domain.company

enum class PriceOrigin(val value: String) {
    none(""),
    base("price_origin_base"),
    baseRank("price_origin_base_rank"),
    priceList("price_origin_priceList"),
    priceListRank("price_origin_priceList_rank"),
    commercialCard("price_origin_comercial_card"),
    commercialCardRank("price_origin_comercial_card_rank")
}
