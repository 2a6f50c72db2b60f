/*
 * Six section kinds, each carrying a string value equal to its constant name.
 */
package net.alvedor.repcamp.ui.catalog.detail

enum class ProductDetailTag(val value: String) {
    mainSection("mainSection"),
    title("title"),
    oneKeyValue("oneKeyValue"),
    description("description"),
    tags("tags"),
    footer("footer")
}
