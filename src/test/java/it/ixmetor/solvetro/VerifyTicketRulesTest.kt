/*
 * Checks how GameCodeActivityController.createVerifyTicketError judges decoded EDS and NPL
 * answers: null means no error, and any error object names what went wrong. The last test runs one
 * verification against a MockWebServer that answers 503 with no body.
 */
package it.ixmetor.solvetro

import it.ixmetor.solvetro.api.RetrofitClient
import it.ixmetor.solvetro.api.verifyTicket.VerifyTicketResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponse
import it.ixmetor.solvetro.common.VerifyTicketEnv.TEST
import it.ixmetor.solvetro.common.VerifyTicketForGameWithYearAndContestNumber
import it.ixmetor.solvetro.common.VerifyTicketGameType.SIVINCETUTTO
import it.ixmetor.solvetro.common.VerifyTicketGameType.SUPERENALOTTO
import it.ixmetor.solvetro.controller.GameCodeActivityController
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.model.VerifyTicketUserAgent
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that turn the services' answers into errors or a ticket page. */
class VerifyTicketRulesTest : KitTest() {
    /**
     * Built directly with a fixed code, game, env, user agent and device id; only
     * createVerifyTicketError is used.
     */
    private val controller = GameCodeActivityController(
        "code", null, SUPERENALOTTO, TEST, VerifyTicketUserAgent("Acme", "test", "1", operativeSystem = "Android"), "device-1"
    )

    private fun eds(body: String) = controller.createVerifyTicketError(RetrofitClient.json.decodeFromString<VerifyTicketResponse>(body))

    /**
     * Wraps a minimal NPL answer whose draw has the given status, with drawExtra spliced into the
     * draw object for attributes or prizes.
     */
    private fun npl(status: Int, drawExtra: String = "") = controller.createVerifyTicketError(
        RetrofitClient.json.decodeFromString<WinningVerifyResponse>(
            """{"ticket":{"serialNumber":"s","draw":{"drawId":{"game":25,"number":1,"year":2026},"drawDate":"d",
               "status":$status$drawExtra}},"played":{"saleDateTime":"d","price":1.0,"pans":[]}}"""
        ), null
    )

    @Test
    fun edsOutcomes() {
        val status = ""","responseStatus":{"code":"1","message":"Under counting"}"""
        // Outcome 40 is an error only when a responseStatus is present, and its message becomes
        // the error text; outcome 20 gives no error.
        val underCounting = eds("""{"esito":{"codiceTipoEsitoVerifica":40}$status}""")
        assertTrue(underCounting is VerifyTicketError.TicketUnderCounting)
        assertEquals("Under counting", underCounting!!.message)
        assertNull(eds("""{"esito":{"codiceTipoEsitoVerifica":40}}"""))
        assertNull(eds("""{"esito":{"codiceTipoEsitoVerifica":20}}"""))
        // An unknown outcome, or none, counts as a generic error
        assertTrue(eds("""{"esito":{"codiceTipoEsitoVerifica":99,"descrizioneEsito":"?"}}""") is VerifyTicketError.TicketGenericError)
        // An empty answer gives the default message Ticket verify fail.
        assertEquals("Ticket verify fail", eds("{}")!!.message)
    }

    @Test
    fun nplDrawStatuses() {
        // With status 1, a totalWinningAmount attribute or a prizes list, even an empty one, makes
        // a generic error, while other attributes do not.
        assertTrue(npl(1, ""","attributes":[{"name":"totalWinningAmount","value":"5"}]""") is VerifyTicketError.TicketGenericError)
        assertNull(npl(1, ""","attributes":[{"name":"other","value":"5"}]"""))
        assertTrue(npl(1, ""","prizes":[]""") is VerifyTicketError.TicketGenericError)
        // Status 4 is expired, and the message shows the bare status number; status 9 gives no
        // error.
        val expired = npl(4)
        assertTrue(expired is VerifyTicketError.TicketExpired)
        assertEquals("Draw Status: 4", expired!!.message)
        assertNull(npl(9))
        // No answer at all counts as an invalid ticket.
        assertTrue(controller.createVerifyTicketError(null, null) is VerifyTicketError.InvalidTicket)
    }

    @Test
    fun lotteryErrorWithoutBodyIsAnInvalidTicket() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(503))
        // Points the kit at the mock server for this test only; KitTest's @After clears the
        // property.
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.url("/").toString())
        val listener = RecordingListener()
        SolveTro.start(app, VerifyTicketForGameWithYearAndContestNumber("s", "2026", "1", SIVINCETUTTO), TEST, listener)
        awaitMain { listener.events.isNotEmpty() }
        // A 503 with no body yields exactly one event, InvalidTicket.
        assertTrue(listener.events.single() is VerifyTicketError.InvalidTicket)
        server.shutdown()
    }
}
