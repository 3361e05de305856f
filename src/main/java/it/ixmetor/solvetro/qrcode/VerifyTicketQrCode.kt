/*
 * Turns a URL read from a ticket's QR code into a verification service request and delivers it
 * through success or fail callbacks. decodeUrl runs on the IO dispatcher, expands short links
 * through resolveShortUrl, and passes the resulting URL to processUrl. processUrl decodes the URL,
 * checks the game type and serial, and builds the request type for the game. Callbacks run on an
 * IO worker thread, not on the caller's thread.
 */
package it.ixmetor.solvetro.qrcode

import android.util.Log
import it.ixmetor.solvetro.SolveTro
import it.ixmetor.solvetro.common.VerifyTicketByUrl
import it.ixmetor.solvetro.common.VerifyTicketForGameWithYearAndContestNumber
import it.ixmetor.solvetro.common.VerifyTicketForSuperEnalotto
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.common.VerifyTicketServiceType
import it.ixmetor.solvetro.model.ErrorResponse
import it.ixmetor.solvetro.model.VerifyTicketError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object VerifyTicketQrCode {
    /**
     * Decode URL from QR Code.
     *
     * @param service The [VerifyTicketByUrl] with the URL decoded from the QR Code.
     * @param success A function accepting [VerifyTicketServiceType] for further processing.
     * @param fail A function accepting [VerifyTicketError] for handling error.
     */
    fun decodeUrl(
        service: VerifyTicketByUrl,
        success: (VerifyTicketServiceType) -> Unit,
        fail: (VerifyTicketError) -> Unit
    ) {
        // Each call creates a new scope, which keeps the blocking HTTP request off the caller's
        // thread; the returned Job is not kept.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val originalUrl = service.url
                if (isShortUrl(originalUrl)) {
                    // Only URLs matching the exact pattern in isShortUrl are resolved; every other
                    // URL goes straight to processUrl.
                    when (val resolvedUrl = resolveShortUrl(originalUrl)) {
                        is ResolvedShortUrl.Success -> {
                            processUrl(
                                resolvedUrl.url,
                                service.gameType,
                                success,
                                fail
                            )
                        }

                        is ResolvedShortUrl.Fail -> {
                            // Status 406 from the short link service is reported as an expired
                            // ticket; any other failing status becomes a generic QR code error.
                            if (resolvedUrl.code == 406) {
                                fail(
                                    VerifyTicketError.TicketExpired(
                                        ErrorResponse.ShortUrlServiceError(
                                            code = resolvedUrl.code,
                                            message = "Ticket expired"
                                        )
                                    )
                                )
                            } else {
                                fail(
                                    VerifyTicketError.QrCodeError(
                                        "ShortUrlResolveError, could not resolve ShortURL"
                                    )
                                )
                            }
                        }
                    }
                } else {
                    processUrl(
                        originalUrl,
                        service.gameType,
                        success,
                        fail
                    )
                }
            } catch (e: Exception) {
                // This catches exceptions from the network call and from processUrl. An exception
                // thrown by the success callback also lands here, so fail then runs after success
                // has been called.
                fail(VerifyTicketError.QrCodeError("Unexpected error: ${e.message}"))
            }
        }
    }

    /**
     * Checks the decoded data in a fixed order and calls exactly one callback. A decode error,
     * missing data, a game type mismatch and an empty serial each fail early, before any request
     * is built.
     */
    private fun processUrl(
        url: String,
        requestedGameType: VerifyTicketGameType,
        success: (VerifyTicketServiceType) -> Unit,
        fail: (VerifyTicketError) -> Unit
    ) {
        val result = decodeQrCode(url)
        if (result.error) {
            fail(VerifyTicketError.QrCodeError("UrlDecodeError, url could not be decoded"))
            return
        }

        val qrCodeData = result.data
        if (qrCodeData == null) {
            fail(VerifyTicketError.QrCodeError("UrlDecodeError, url data is empty"))
            return
        }

        // A game type in the QR must equal the requested one; for example, a SUPERENALOTTO code
        // scanned while another game was requested fails as InvalidTicket. A QR with no game type
        // passes this check.
        if (qrCodeData.gameType != null && qrCodeData.gameType != requestedGameType) {
            fail(VerifyTicketError.InvalidTicket())
            return
        }

        if (qrCodeData.serial.isEmpty()) {
            fail(VerifyTicketError.QrCodeError("UrlNoSerial, url does not contain a serial"))
            return
        }

        // When the QR carries no game type, the requested one is used.
        val finalGameType = qrCodeData.gameType ?: requestedGameType
        val serialNumber = qrCodeData.serial
        val year = qrCodeData.year
        val contest = qrCodeData.contest
        val winbox = qrCodeData.winbox

        Log.d(SolveTro.LOG_TAG, "VerifyTicketByUrl Serial: $serialNumber, Year: $year, Contest: $contest, GameType: $finalGameType, Winbox: $winbox")

        when (finalGameType) {
            // SuperEnalotto needs only the serial and winbox; year and contest are not checked.
            VerifyTicketGameType.SUPERENALOTTO -> {
                success(
                    VerifyTicketForSuperEnalotto(
                        qrCodeData.serial,
                        qrCodeData.winbox
                    )
                )
            }

            else -> {
                // Every other game needs both year and contest, and missing either one fails as
                // InvalidTicket rather than as a QR code error.
                if (!qrCodeData.year.isNullOrEmpty() && !qrCodeData.contest.isNullOrEmpty()) {
                    success(
                        VerifyTicketForGameWithYearAndContestNumber(
                            qrCodeData.serial,
                            qrCodeData.year,
                            qrCodeData.contest,
                            finalGameType
                        )
                    )
                } else {
                    fail(VerifyTicketError.InvalidTicket())
                }
            }
        }
    }
}
