package net.alvedor.repcamp.ui.accounts.detail

/** Quick-menu customer actions. */
enum class QuickMenuCustomerAction { create_note }
