/*
 * Names whether a sync runs in the foreground or the background.
 */
package net.alvedor.repcamp.api

enum class SynchMode {
    foreground, background
}
