/*
 * Mutable row holder of a tag, title, message and stock flag. Its three constructors fill these
 * fields to different degrees.
 */
package net.alvedor.repcamp.ui.catalog.detail

class ProductCellObject {

    lateinit var tag: ProductDetailTag
    var title: String = ""
    var message: String = ""
    var isStock: Boolean = false

    /**
     * The empty constructor leaves tag unset, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    constructor()

    constructor(tag: ProductDetailTag, title: String = "", message: String = "", isStock: Boolean = false) {
        this.tag = tag
        this.title = title
        this.message = message
        this.isStock = isStock
    }

    /**
     * The title-only constructor fixes tag to title and leaves isStock false.
     */
    constructor(title: String) {
        this.tag = ProductDetailTag.title
        this.title = title
        this.message = ""
    }
}
