/*
 * Pairs the duplicated resolution with its fixed code string.
 */
package net.alvedor.repcamp.domain.company

enum class CaseResolutionDefaultCode(val value: String) {
    duplicated("RCDUPLICATE");
}
