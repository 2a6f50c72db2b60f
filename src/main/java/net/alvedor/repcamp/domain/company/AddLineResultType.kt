/*
 * Three result levels, used by AddLineResult, which defaults to succes.
 */
package net.alvedor.repcamp.domain.company

enum class AddLineResultType { succes, warning, error }
