/*
 * Two outcomes, won and lost, whose name() strings are lowercase.
 */
package net.alvedor.repcamp.domain.company

enum class OpportunityStatus { won, lost }
