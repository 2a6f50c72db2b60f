/*
 * Holds the two fixed server addresses as compile-time constants.
 */
package net.alvedor.repcamp.api

class BuildConfig {
    companion object {
        const val SERVER = "https://app.vendor.example"
        const val BASE_URL = "https://internal.vendor.example"
    }
}
