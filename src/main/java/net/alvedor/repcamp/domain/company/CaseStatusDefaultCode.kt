/*
 * Pairs the solved status with its fixed code string.
 */
package net.alvedor.repcamp.domain.company

enum class CaseStatusDefaultCode(val value: String) {
    solved("RCCA02");
}
