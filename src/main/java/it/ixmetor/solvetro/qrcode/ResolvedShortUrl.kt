/*
 * Outcome of resolving a short link: the final URL, or the failing HTTP status code.
 */
package it.ixmetor.solvetro.qrcode

sealed class ResolvedShortUrl {
    data class Success(val url: String) : ResolvedShortUrl()
    data class Fail(val code: Int) : ResolvedShortUrl()
}
