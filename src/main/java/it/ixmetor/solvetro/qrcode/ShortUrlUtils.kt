/*
 * Recognises short links by their exact URL shape and resolves them with a blocking HTTP HEAD
 * request. The result is reported as ResolvedShortUrl.
 */
package it.ixmetor.solvetro.qrcode

import okhttp3.OkHttpClient
import okhttp3.Request

// Url Shortner utils

fun isShortUrl(url: String): Boolean {
    // The whole string must match, so a trailing slash or query string makes the URL count as
    // ordinary.
    val pattern = "^https://(short|test-short)\\.shortener\\.example/shortUrl/[a-zA-Z0-9_-]+\$".toRegex()
    return pattern.matches(url)
}

fun resolveShortUrl(url: String): ResolvedShortUrl {
    val client = OkHttpClient()
    val request = Request.Builder()
        .url(url)
        .head()
        .build()

    // execute blocks the calling thread and throws on network errors. use closes the response on
    // both return paths.
    client.newCall(request).execute().use { response ->
        return if (response.isSuccessful) {
            // The final URL after following all redirects
            ResolvedShortUrl.Success(response.request.url.toString())
        } else {
            // Any non-2xx final status ends up here.
            ResolvedShortUrl.Fail(response.code)
        }
    }
}
