/*
 * Lists the eleven actions a Pastilla can carry; none is the Pastilla default.
 */
package net.alvedor.repcamp.ui.pastilles

enum class PastillaAction {
    none , call , email , tweet , facebook , linkedin , skype , website , location , account , instagram
}
