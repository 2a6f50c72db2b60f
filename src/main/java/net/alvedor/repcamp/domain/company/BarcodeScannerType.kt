/*
 * Barcode input sources, each with an int code.
 */
package net.alvedor.repcamp.domain.company

enum class BarcodeScannerType(val value: Int) {

    camera(0),
    externalDevice(1);

    companion object {
        /**
         * Looks up the source by its code; any code other than 0 or 1 returns camera.
         */
        fun getValue(value: Int): BarcodeScannerType {
            values().forEach {
                if (it.value == value){
                    return it
                }
            }
            return BarcodeScannerType.camera
        }
    }


}
