/*
 * Wraps a decode outcome; decodeQrCode leaves data null whenever it sets error.
 */
package it.ixmetor.solvetro.qrcode

data class DecodeQrResult(
    val data: DecodeQrData? = null,
    val error: Boolean,
)
