/*
 * Maps integer rep status codes to two states.
 */
package net.alvedor.repcamp.domain.company

enum class RepStatus(val value: Int){
    active(1) ,
    bloqued(0);

    companion object {
        fun getValue(value: Int): RepStatus {
            values().forEach {
                if (it.value == value) {
                    return it
                }
            }
            // Unmatched codes such as 5 fall back to bloqued.
            return RepStatus.bloqued
        }
    }
}
