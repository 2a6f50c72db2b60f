/*
 * Lists the map choices a user can set as default, each carrying its stored text form.
 */
package net.alvedor.repcamp.domain.company

@Suppress("SpellCheckingInspection")
enum class DefaultMapOption(val stringValue: String)
{
     googleMaps("Google_Maps"),
     appleMaps("Apple_Maps"),
     wazeMaps("Waze_Maps"),
     askAlways("Ask_me_always"),
}
