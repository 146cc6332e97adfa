package app.cloud

/**
 * The base of a cloud service's URL as the host sets it: the system property
 * "drasabex.service.<host>" (e.g. drasabex.service.graph.microsoft.com=http://127.0.0.1:8080)
 * stands in for "https://<host>"; unset, the URL is used as written.
 */
internal fun serviceUrl(url: String): String {
    val host = url.substringAfter("://").substringBefore('/').substringBefore('?')
    val base = System.getProperty("drasabex.service.$host") ?: return url
    return base.trimEnd('/') + url.substringAfter("://").substring(host.length)
}
