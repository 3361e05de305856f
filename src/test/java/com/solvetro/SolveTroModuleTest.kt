/*
 * Drives SolveTroModule as React Native would. The module comes from SolveTroPackage and is bound
 * to a RecordingReactContext that keeps every emitted event in order, and it answers through a
 * Mockito Promise. Each test calls @ReactMethods and then runs the main looper with awaitMain or
 * awaitActivity until the expected event or started screen appears. It then checks the payload,
 * the intent extras or the requests the operator stub saw. The Winbox and login tests show that
 * complete* carries the pending work on, while abort* before complete* leaves nothing to do. The
 * last test feeds props to the Airship codegen delegates through a local view manager.
 */
package com.solvetro

import android.view.View
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.viewmanagers.RTNAirshipEmbeddedViewManagerDelegate
import com.facebook.react.viewmanagers.RTNAirshipEmbeddedViewManagerInterface
import com.facebook.react.viewmanagers.RTNAirshipMessageViewManagerDelegate
import com.facebook.react.viewmanagers.RTNAirshipMessageViewManagerInterface
import it.ixmetor.solvetro.EJ_LOSING
import it.ixmetor.solvetro.KitTest
import it.ixmetor.solvetro.RecordingReactContext
import it.ixmetor.solvetro.SE_EXPIRED
import it.ixmetor.solvetro.SE_WIN
import it.ixmetor.solvetro.SV_OFFICIAL
import it.ixmetor.solvetro.ShadowArguments
import it.ixmetor.solvetro.SolveTro
import it.ixmetor.solvetro.api.RetrofitClient
import it.ixmetor.solvetro.api.verifyTicket.VerifyTicketResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponseError
import it.ixmetor.solvetro.awaitMain
import it.ixmetor.solvetro.common.TicketVerificationResult
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.model.ErrorResponse
import it.ixmetor.solvetro.model.VerifyTicketError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.ArgumentMatchers.argThat
import org.mockito.Mockito.mock
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 3, 7, 8, 9 and 12, through the module as SolveTroPackage creates it. */
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class SolveTroModuleTest : KitTest() {
    private val context by lazy { RecordingReactContext(app) }
    /**
     * single() fails unless the package creates exactly one native module, and the cast fails if
     * that module is not a SolveTroModule.
     */
    private val module by lazy { SolveTroPackage().createNativeModules(context).single() as SolveTroModule }
    /**
     * An unstubbed mock that only records resolve and reject calls for verify and rejected.
     */
    private val promise = mock(Promise::class.java)
    /**
     * The login fields completeLogin receives; loginVerifiesAgainWithTheAccount shows that a map
     * with accountCode alone ends in an InvalidTicket error.
     */
    private val account = JavaOnlyMap.of("accountCode", "A1", "channel", "APP", "pvd", "P1", "token", "T1")

    /**
     * Events are never removed here, so an earlier event of the same name already ends the wait;
     * tests clear context.events before awaiting a name again. The last matching event is
     * returned.
     */
    private fun awaitEvent(name: String): WritableMap {
        awaitMain { context.events.any { it.first == name } }
        return context.events.last { it.first == name }.second
    }

    /**
     * Matches one reject whose Throwable message equals the text exactly.
     */
    private fun rejected(message: String) = verify(promise).reject(argThat<Throwable> { it.message == message })

    @Test
    fun activateWinbox() {
        module.activateWinbox("WB0001", "test", null, promise)
        // Checked before any looper run, so the promise is resolved during the call itself; the
        // screen only starts once awaitActivity idles the looper.
        verify(promise).resolve(true)
        val intent = awaitActivity()
        // The stub's Winbox WB0001 opens the winbox screen with amount 500.
        assertEquals("winbox" to 500, intent.getStringExtra("resourceBundle") to intent.getIntExtra("amount", 0))

        // Activating the same code again gives an error event instead of a screen, and
        // completeWinboxError then dismisses.
        module.activateWinbox("WB0001", "test", null, promise)
        val error = awaitEvent("onReceiveWinboxError")
        assertEquals(listOf("Already enabled", "-1", "AlreadyEnabled"), listOf("message", "code", "name").map(error::getString))
        module.completeWinboxError()
        awaitEvent("onReceiveDismiss")

        // With a ticket behind the Winbox code, completing goes on to verify the ticket
        context.events.clear()
        module.verifyTicketForSuperEnalotto(SE_WIN, "WB0002", "test", null, null, promise)
        awaitEvent("onReceiveWinboxError")
        module.completeWinboxError()
        // awaitActivity takes the next started intent, and the first awaitActivity already took
        // the winbox one, so this intent is the ticket screen.
        assertEquals("ticket", awaitActivity().getStringExtra("resourceBundle"))

        context.events.clear()
        module.activateWinbox("WB0002", "test", null, promise)
        awaitEvent("onReceiveWinboxError")
        // Aborting first leaves the pending completion with nothing to do, so the following
        // completeWinboxError emits no dismiss and starts no screen.
        module.abortWinboxError()
        module.completeWinboxError()
        // Idling runs anything the calls posted, so the single recorded event shows nothing else
        // was emitted.
        shadowOf(app.mainLooper).idle()
        assertEquals(listOf("onReceiveWinboxError"), context.events.map { it.first })
    }

    @Test
    fun setConfigurationReachesTheNextStart() {
        // The unknown name bogus does not stop eurojackpot from taking the winning-verify path,
        // and both flags reach the started intent.
        module.setConfiguration(JavaOnlyMap.of(
            "disableAccredit", true, "closeOnDelegatedEvents", true,
            "nplGamesList", JavaOnlyArray.of("eurojackpot", "bogus")
        ))
        module.verifyTicketForGameWithYearAndContestNumber(EJ_LOSING, "2026", "50", "eurojackpot", "test", null, null, promise)
        val intent = awaitActivity()
        assertTrue(intent.getBooleanExtra("disableAccredit", false) && intent.getBooleanExtra("closeOnDelegatedEvents", false))
        assertTrue(stub.requests.any { it.startsWith("GET /eurojackpot/v1/winning-verify/") })

        // An empty list leaves no game on the winning-verify path, so sivincetutto goes to the
        // /rest/sn/ service with year and contest.
        module.setConfiguration(JavaOnlyMap.of("nplGamesList", JavaOnlyArray()))
        module.verifyTicketForGameWithYearAndContestNumber(SV_OFFICIAL, "2026", "30", "sivincetutto", "test", null, null, promise)
        awaitActivity()
        assertTrue(stub.requests.any { "/rest/sn/sivincetutto/$SV_OFFICIAL/2026/30" in it })
    }

    @Test
    fun badEnvOrGameRejectsAndStartsNothing() {
        // lotto is refused in the test env with a reject, and staging is refused as an env.
        module.verifyTicketForGameWithYearAndContestNumber(EJ_LOSING, "2026", "50", "lotto", "test", null, null, promise)
        rejected("ENV or GameType value is not valid. env:'test'; gameType:'lotto'")
        module.activateWinbox("WB0001", "staging", null, promise)
        rejected("ENV value is not valid: 'staging'")
        // Neither call resolved, started a screen or reached the stub; the idle lets any posted
        // work run before these checks.
        verify(promise, never()).resolve(true)
        shadowOf(app.mainLooper).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(stub.requests.isEmpty())
    }

    @Test
    fun loginVerifiesAgainWithTheAccount() {
        module.verifyTicketForSuperEnalotto(SE_WIN, null, "test", null, null, promise)
        awaitActivity()
        // The kit's login request reaches JS as onReceivePresentLogin. completeLogin with the full
        // account verifies the ticket again, starts a new screen and stores the account code.
        SolveTro.performDidReceivePresentLogin()
        awaitEvent("onReceivePresentLogin")
        module.completeLogin(account)
        awaitActivity()
        assertEquals("A1", SolveTro.Store.configuration!!.accountCode)

        SolveTro.performDidReceivePresentLogin()
        // With only accountCode the new verification ends in code 10, InvalidTicket.
        module.completeLogin(JavaOnlyMap.of("accountCode", "A1"))
        val error = awaitEvent("onReceiveVerifyTicketError")
        assertEquals("10" to "InvalidTicket", error.getString("code") to error.getString("name"))

        context.events.clear()
        SolveTro.performDidReceivePresentLogin()
        // After abortLogin, completeLogin starts nothing and emits nothing, so only the
        // present-login event is recorded.
        module.abortLogin()
        module.completeLogin(account)
        shadowOf(app.mainLooper).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("onReceivePresentLogin"), context.events.map { it.first })
    }

    @Test
    fun eventPayloads() {
        // An EDS answer with outcome 50 and the description Scaduto, decoded with the kit's own
        // Json settings.
        val response = RetrofitClient.json.decodeFromString<VerifyTicketResponse>("""{"codiceGiocata":"$SE_EXPIRED","esito":{"codiceTipoEsitoVerifica":50,"descrizioneEsito":"Scaduto"}}""")
        val eds = ErrorResponse.EDS(response)
        val npl = ErrorResponse.NPLError(WinningVerifyResponseError(410, "PLR-E202", "Draw is expired", "t", "r"))
        // Each error maps to code, name, message and responseType. Errors without a service
        // response leave responseType null; EDS messages get the ESITO prefix and NPL ones the
        // Draw Status prefix.
        listOf(
            VerifyTicketError.Exception(IllegalStateException("boom")) to listOf("500", "Exception", "boom", null),
            VerifyTicketError.InvalidTicket() to listOf("10", "InvalidTicket", "Ticket invalid", null),
            VerifyTicketError.TicketGenericError(eds) to listOf("20", "TicketGenericError", "ESITO: Scaduto", "VerifyTicketResponse"),
            VerifyTicketError.TicketExpired(npl) to listOf("21", "TicketExpired", "Draw Status: Draw is expired", "WinningVerifyResponseError"),
            VerifyTicketError.TicketUnderCounting(ErrorResponse.ShortUrlServiceError(406, "Ticket expired")) to
                listOf("22", "TicketUnderCounting", "Ticket expired", "ShortUrlServiceError"),
            VerifyTicketError.QrCodeError("bad url") to listOf("30", "QrCodeError", "bad url", null),
        ).forEach { (error, expected) ->
            module.didReceiveVerifyError(error)
            // Read right after the call with no looper run, so didReceiveVerifyError emits
            // synchronously.
            val params = context.events.last().second
            assertEquals(expected, listOf("code", "name", "message", "responseType").map(params::getString))
        }
        // Indexes 2 and 3 are the EDS and NPL errors, since this test's context recorded nothing
        // before the list; each error's response is sent back as JSON.
        assertTrue(context.events[2].second.getString("response")!!.contains("\"codiceGiocata\":\"$SE_EXPIRED\""))
        assertTrue(context.events[3].second.getString("response")!!.contains("\"code\":\"PLR-E202\""))

        module.didReceiveVerifyTicketResponse(
            TicketVerificationResult.VerifyTicket(response, VerifyTicketGameType.SUPERENALOTTO, SE_EXPIRED, "12", "2024")
        )
        val event = context.events.last()
        assertEquals("onReceiveVerifyTicketResponse", event.first)
        // The game type is sent lowercased, next to serial, contest and year as they were passed.
        assertEquals(listOf("superenalotto", SE_EXPIRED, "12", "2024"), listOf("gameType", "serial", "contest", "year").map(event.second::getString))
        assertTrue(event.second.getString("response")!!.startsWith("{\"codiceGiocata\":\"$SE_EXPIRED\""))
    }

    /** Stands for Airship's view manager, the caller of the codegen delegates. */
    class AirshipViewManager : SimpleViewManager<View>(),
        RTNAirshipEmbeddedViewManagerInterface<View>, RTNAirshipMessageViewManagerInterface<View> {
        /**
         * Each setter call is logged with its prop prefix, so the test sees which delegate called
         * and with what value, null included.
         */
        val ids = mutableListOf<String?>()
        override fun getName() = "RTNAirshipView"
        override fun createViewInstance(context: ThemedReactContext) = View(context)
        override fun setEmbeddedId(view: View, value: String?) { ids.add("embedded:$value") }
        override fun setMessageId(view: View, value: String?) { ids.add("message:$value") }
    }

    @Test
    fun airshipDelegatesRouteTheirPropsAndPassOthersOn() {
        val manager = AirshipViewManager()
        val view = View(app)
        val embedded = RTNAirshipEmbeddedViewManagerDelegate(manager)
        val message = RTNAirshipMessageViewManagerDelegate(manager)
        // Each delegate sends its own prop, null included, to the matching setter.
        embedded.setProperty(view, "embeddedId", "id-1")
        embedded.setProperty(view, "embeddedId", null)
        message.setProperty(view, "messageId", "id-1")
        assertEquals(listOf("embedded:id-1", "embedded:null", "message:id-1"), manager.ids)
        // A prop a delegate does not own, such as opacity, goes on to the base view manager, which
        // sets the view's alpha; both delegates do this.
        embedded.setProperty(view, "opacity", 0.5)
        message.setProperty(view, "messageId", null)
        assertEquals(0.5f, view.alpha)
        message.setProperty(view, "opacity", 0.25)
        assertEquals(0.25f, view.alpha)
        assertEquals("message:null", manager.ids.last())
    }
}
