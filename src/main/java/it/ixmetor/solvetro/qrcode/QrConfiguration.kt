/*
 * Mutable holder for values read from a QR URL; every field starts null.
 */
package it.ixmetor.solvetro.qrcode

data class QrConfiguration(
    var contest: String? = null,
    var year: String? = null,
    var serial: String? = null,
    var winbox: String? = null,
    var host: String? = null,
    var game: Int? = null
)
