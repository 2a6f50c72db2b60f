package net.alvedor.repcamp.ui.workOrderHistory.detail

/**
 * Shared key string; every place that stores or reads the id must use this value.
 */
private const val WORK_ORDER_ID = "id"
