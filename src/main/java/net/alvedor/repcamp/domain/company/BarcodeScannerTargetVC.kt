/*
 * Scan targets, each with an int code.
 */
package net.alvedor.repcamp.domain.company

enum class BarcodeScannerTargetVC(val value: Int) {

    productDetail(0),
    addToCart(1),
    relatedProducts(2);

    companion object {
        /**
         * Finds the constant with this code by a linear scan; an unknown code, such as 7, falls
         * back to productDetail.
         */
        fun getValue(value: Int): BarcodeScannerTargetVC {
            values().forEach {
                if (it.value == value){
                    return it
                }
            }
            return BarcodeScannerTargetVC.productDetail
        }
    }



}
