package net.alvedor.repcamp.api

/**
 * HTTP verbs a bulk request can be sent with (HttpController.bulk maps each to an HttpService call).
 */
enum class HTTPMethod {
    options,
    get,
    head,
    post,
    put,
    patch,
    delete
}
