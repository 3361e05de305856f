/*
 * Starts verifications through SolveTro.start against the operator stub with a RecordingListener,
 * as the module does. Each test checks the listener's result or error, the started screen's extras
 * and the exact request paths the stub saw. The game and SolveTro's lottery-API game list decide
 * which service a verification hits: EDS /rest/sn/ or /rest/barcode/ paths, or the NPL
 * winning-verify path. awaitActivity consumes each started intent, so a test that starts several
 * verifications awaits one screen per start.
 */
package it.ixmetor.solvetro

import it.ixmetor.solvetro.common.TicketVerificationResult
import it.ixmetor.solvetro.common.VerifyTicketByUrl
import it.ixmetor.solvetro.common.VerifyTicketEnv.TEST
import it.ixmetor.solvetro.common.VerifyTicketForGameWithYearAndContestNumber
import it.ixmetor.solvetro.common.VerifyTicketForSuperEnalotto
import it.ixmetor.solvetro.common.VerifyTicketGameType.EUROJACKPOT
import it.ixmetor.solvetro.common.VerifyTicketGameType.SIVINCETUTTO
import it.ixmetor.solvetro.common.VerifyTicketGameType.SUPERENALOTTO
import it.ixmetor.solvetro.model.ErrorResponse
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.qrcode.ResolvedShortUrl
import it.ixmetor.solvetro.qrcode.resolveShortUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1, 4, 5 and 6: verification started as the module starts it, against the operator stub. */
class VerifyTicketJobsTest : KitTest() {
    private val listener = RecordingListener()

    /**
     * Waits for the first error the listener got. The cast then fails if that error is of another
     * kind, so it is part of the check.
     */
    private inline fun <reified T : VerifyTicketError> awaitError(): T {
        awaitMain { listener.first<VerifyTicketError>() != null }
        return listener.first<VerifyTicketError>() as T
    }

    @Test
    fun superEnalottoByCode() {
        SolveTro.start(app, VerifyTicketForSuperEnalotto(SE_WIN, null), TEST, listener)
        val intent = awaitActivity()
        val result = listener.first<TicketVerificationResult.VerifyTicket>()!!
        // SE_WIN starts with 268C: 26 gives the year 2026 and hex 8C gives contest 140.
        assertEquals(listOf(SE_WIN, "140", "2026"), listOf(result.serial, result.contest, result.year))
        assertEquals("ticket", intent.getStringExtra("resourceBundle"))
        assertEquals("superenalotto", intent.getStringExtra("game"))
        // The raw answer is kept as JSON in the Store configuration.
        assertTrue(SolveTro.Store.configuration!!.ticketResponse.contains("\"codiceGiocata\":\"$SE_WIN\""))
        assertTrue("GET /gntn-info-verifica-schedina-nlp/rest/sn/superenalotto/$SE_WIN?idPartner=" in stub.requests)

        val barcode = "8011000000000000000000000000000000000001"
        // A 40-digit code goes to the barcode service instead of the serial one.
        SolveTro.start(app, VerifyTicketForSuperEnalotto(barcode, null), TEST, listener)
        awaitActivity()
        assertTrue(stub.requests.any { "/rest/barcode/superenalotto/$barcode" in it })
    }

    @Test
    fun expiredSuperEnalottoTicketIsReported() {
        SolveTro.start(app, VerifyTicketForSuperEnalotto(SE_EXPIRED, null), TEST, listener)
        // The EDS expired outcome becomes TicketExpired, with the ESITO-prefixed description as
        // its message.
        assertEquals("ESITO: Termini di pagamento scaduti", awaitError<VerifyTicketError.TicketExpired>().message)
    }

    @Test
    fun otherGameByYearAndContestThroughEds() {
        // KitTest puts only sivincetutto on the NPL list, so eurojackpot goes to EDS with year and
        // contest in the path.
        SolveTro.start(app, VerifyTicketForGameWithYearAndContestNumber(EJ_LOSING, "2026", "50", EUROJACKPOT), TEST, listener)
        awaitActivity()
        val result = listener.first<TicketVerificationResult.VerifyTicket>()!!
        assertEquals(listOf(EJ_LOSING, "50", "2026"), listOf(result.serial, result.contest, result.year))
        assertTrue(stub.requests.any { "/rest/sn/eurojackpot/$EJ_LOSING/2026/50" in it })
    }

    @Test
    fun lotteryApiGamesGoThroughNpl() {
        SolveTro.start(app, VerifyTicketForGameWithYearAndContestNumber(SV_OFFICIAL, "2026", "30", SIVINCETUTTO), TEST, listener)
        assertEquals("ticket", awaitActivity().getStringExtra("resourceBundle"))
        // The NPL answer arrives as a WinningVerify result that carries the ticket's serial.
        assertEquals(SV_OFFICIAL, listener.first<TicketVerificationResult.WinningVerify>()!!.response.ticket.serialNumber)

        // Changing the list moves eurojackpot to the winning-verify path, which holds year,
        // contest and then serial.
        SolveTro.setLotteryApiGames(listOf(EUROJACKPOT))
        SolveTro.start(app, VerifyTicketForGameWithYearAndContestNumber(EJ_LOSING, "2026", "50", EUROJACKPOT), TEST, listener)
        awaitActivity()
        assertTrue("GET /eurojackpot/v1/winning-verify/2026/50/$EJ_LOSING" in stub.requests)
    }

    @Test
    fun nplErrorBodiesBecomeErrors() {
        SolveTro.start(app, VerifyTicketForGameWithYearAndContestNumber(SV_EXPIRED, "2025", "3", SIVINCETUTTO), TEST, listener)
        val expired = awaitError<VerifyTicketError.TicketExpired>()
        // An NPL error body with code PLR-E202 becomes TicketExpired and keeps the body.
        assertEquals("PLR-E202", (expired.resp as ErrorResponse.NPLError).response.code)

        // Cleared so that first() finds the new error and not the expired one.
        listener.events.clear()
        SolveTro.start(app, VerifyTicketForGameWithYearAndContestNumber("unknown", "2026", "30", SIVINCETUTTO), TEST, listener)
        // An unknown serial comes back as a generic error whose message is built from the NPL
        // status text.
        assertEquals("Draw Status: Ticket not found", awaitError<VerifyTicketError.TicketGenericError>().message)
    }

    @Test
    fun qrCodeUrlRunsTheMatchingVerification() {
        // No Y and C: year and contest come from the serial, and SuperEnalotto needs neither
        SolveTro.start(app, VerifyTicketByUrl("https://www.qr-superenalotto.it/?SN=${SE_WIN.lowercase()}&G=11", SUPERENALOTTO), TEST, listener)
        awaitActivity()
        // The lowercased serial is uppercased for the request, and no year or contest follows it
        // in the path.
        assertTrue(stub.requests.any { "/rest/sn/superenalotto/$SE_WIN?" in it })

        val eurojackpot = "https://www.qr-eurojackpot.it/?SN=$EJ_LOSING&Y=2026&C=50&G=24"
        SolveTro.start(app, VerifyTicketByUrl(eurojackpot, EUROJACKPOT), TEST, listener)
        awaitActivity()
        assertTrue(stub.requests.any { "/rest/sn/eurojackpot/$EJ_LOSING/2026/50" in it })

        // The same URL with a different expected game ends in InvalidTicket; no error came earlier
        // in this test, so first() sees this one.
        SolveTro.start(app, VerifyTicketByUrl(eurojackpot, SUPERENALOTTO), TEST, listener)
        awaitError<VerifyTicketError.InvalidTicket>()

        listener.events.clear()
        // A URL with no serial gives QrCodeError.
        SolveTro.start(app, VerifyTicketByUrl("https://www.qr-superenalotto.it/?G=11", SUPERENALOTTO), TEST, listener)
        awaitError<VerifyTicketError.QrCodeError>()
    }

    @Test
    fun shortUrlIsResolvedThroughTheRedirect() {
        // Called directly, the resolver follows the stub's redirect to the QR URL, and the stub's
        // 406 for an unknown code gives Fail(406).
        val resolved = resolveShortUrl(stub.baseUrl + "shortUrl/se1") as ResolvedShortUrl.Success
        assertTrue(resolved.url.endsWith("/qr?SN=$SE_WIN&G=11"))
        assertEquals(ResolvedShortUrl.Fail(406), resolveShortUrl(stub.baseUrl + "shortUrl/gone"))
    }
}
