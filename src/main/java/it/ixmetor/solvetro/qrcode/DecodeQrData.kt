/*
 * Holds fields decoded from a ticket QR code; optional ones stay null when absent.
 */
package it.ixmetor.solvetro.qrcode

import it.ixmetor.solvetro.common.VerifyTicketGameType

data class DecodeQrData(
    val serial: String,
    val isBarcode: Boolean,
    val contest: String? = null,
    val year: String? = null,
    val winbox: String? = null,
    val gameType: VerifyTicketGameType? = null,
)
