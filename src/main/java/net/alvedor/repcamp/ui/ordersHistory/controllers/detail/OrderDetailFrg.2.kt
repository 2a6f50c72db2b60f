package net.alvedor.repcamp.ui.ordersHistory.controllers.detail

/**
 * Code reading this argument must use the literal "param1" value, not the constant's name.
 */
private const val ORDER_ID = "param1"
