/*
 * Picks which row reader ContactUserCursorAdapter uses and how it fills each cell.
 */
package net.alvedor.repcamp.ui.generic.genericAdapters

enum class ContactUserType {contact, user}
