package net.alvedor.repcamp.domain.supervis

/**
 * The defaults describe a cloud endpoint, so a no-argument Endpoint targets it.
 */
data class Endpoint(
        var name: String = "SampleService.example",
        var web: String = "https://app.sampleservice.example",
        var api: String = "https://internal.sampleservice.example",
        var type: EndpointType = EndpointType.cloud
)
