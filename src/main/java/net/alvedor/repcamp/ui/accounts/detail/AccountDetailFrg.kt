package net.alvedor.repcamp.ui.accounts.detail

/**
 * Private to this file, so only code here uses this key.
 */
private const val ARG_PARAM1 = "param1"
