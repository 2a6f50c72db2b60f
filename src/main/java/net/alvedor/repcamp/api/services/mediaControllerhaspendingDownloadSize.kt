/*
 * Holds two mutable Double values, total and pending, as a data class.
 */
package net.alvedor.repcamp.api.services

data class mediaControllerhaspendingDownloadSize(var total: Double, var pending: Double)
