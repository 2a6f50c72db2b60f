package net.alvedor.repcamp.domain.supervis

import net.alvedor.repcamp.AppDelegate

/**
 * The defaults describe a cloud endpoint, so a no-argument Endpoint targets it. Its addresses
 * can be pointed at another server with the SharedPreferences keys "cloud_web_url" and
 * "cloud_api_url".
 */
data class Endpoint(
        var name: String = "SampleService.example",
        var web: String = cloudSetting("cloud_web_url", "https://app.sampleservice.example"),
        var api: String = cloudSetting("cloud_api_url", "https://internal.sampleservice.example"),
        var type: EndpointType = EndpointType.cloud
)

private fun cloudSetting(key: String, default: String): String =
        runCatching { AppDelegate.sharedPreferences.getString(key, default) }.getOrNull() ?: default
