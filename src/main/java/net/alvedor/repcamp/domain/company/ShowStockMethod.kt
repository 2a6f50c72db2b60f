/*
 * Maps integer codes to the two ways stock can be shown.
 */
package net.alvedor.repcamp.domain.company

enum class ShowStockMethod(val value: Int) {
    explicitly(0),
    onUsersChoice(1);

    companion object {
        fun getValue(value: Int): ShowStockMethod {
            for (method in ShowStockMethod.values()) {
                if (method.value == value)
                    return method
            }
            // An unmatched code, such as 5, resolves to onUsersChoice.
            return onUsersChoice
        }
    }
}
