/*
 * Tests SolveTroMainActivity as the kit starts it, driving it through the same interface methods
 * its pages call. Each test calls open first. open starts the kit with a SuperEnalotto ticket
 * check in the TEST environment, builds the activity through Robolectric, then clears the listener
 * so that only events the test causes remain. page sends one page event and runs the main looper
 * until it is idle. finishedReporting checks that the screen closed and compares what the listener
 * recorded. servedPage returns the body that the WebView client serves for an asset URL.
 */
package it.ixmetor.solvetro.ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import it.ixmetor.solvetro.KitTest
import it.ixmetor.solvetro.R
import it.ixmetor.solvetro.RecordingListener
import it.ixmetor.solvetro.SE_WIN
import it.ixmetor.solvetro.SolveTro
import it.ixmetor.solvetro.awaitMain
import it.ixmetor.solvetro.common.VerifyTicketEnv.TEST
import it.ixmetor.solvetro.common.VerifyTicketForSuperEnalotto
import it.ixmetor.solvetro.common.VerifyTicketOptions
import it.ixmetor.solvetro.model.VerifyTicketAccount
import it.ixmetor.solvetro.model.VerifyTicketError
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Jobs 2, 10 and 11: the screen as the kit starts it, driven as its pages drive it. */
class SolveTroMainActivityTest : KitTest() {
    /**
     * Collects every event the kit reports; open clears it, and tests that open the screen more
     * than once also clear it between runs.
     */
    private val listener = RecordingListener()
    /**
     * Base of every asset URL that the screen loads and serves; tests compare lastLoadedUrl
     * against it.
     */
    private val pages = "https://appassets.androidplatform.net/assets/"
    private lateinit var screen: ActivityController<SolveTroMainActivity>
    /**
     * Reads the controller on each access, so screen must be set by open first or the lateinit
     * throws.
     */
    private val activity get() = screen.get()
    private val webView get() = activity.findViewById<WebView>(R.id.webview)

    private fun open(winboxCode: String? = null, account: VerifyTicketAccount? = null, options: VerifyTicketOptions? = null) {
        SolveTro.start(app, VerifyTicketForSuperEnalotto(SE_WIN, winboxCode), TEST, listener, account, options)
        // setup() runs the activity through create, start and resume, using the intent that
        // awaitActivity returns.
        screen = Robolectric.buildActivity(SolveTroMainActivity::class.java, awaitActivity()).setup()
        // Drops events reported while the kit started and the screen was set up, so assertions see
        // only what the test triggers.
        listener.events.clear()
    }

    /** What the page does: calls the kit's interface, as the page's controls do. */
    private fun page(type: String, payload: String = "") {
        activity.postMessageNotifyEventCalledInTicket(type, payload)
        // Runs the work that the event posted to the main thread, so its effects can be asserted
        // right away.
        shadowOf(app.mainLooper).idle()
    }

    private fun finishedReporting(vararg events: Any) {
        assertTrue(activity.isFinishing)
        // The events are compared only after destroy, so events reported during teardown count
        // too.
        screen.pause().stop().destroy()
        // Errors are compared by class name, so a VerifyTicketError of class InvalidTicket matches
        // the string "InvalidTicket".
        assertEquals(events.toList(), listener.events.map { if (it is VerifyTicketError) it::class.simpleName else it })
    }

    private fun servedPage(url: String): String {
        val request = mock(WebResourceRequest::class.java)
        `when`(request.url).thenReturn(Uri.parse(url))
        // The !! fails the test when the client does not serve that URL.
        return shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)!!.data.reader().readText()
    }

    @Test
    @Config(qualifiers = "ar-rEG") // a locale whose dates have their own digits; the Winbox signature keeps ASCII ones
    fun winboxScreenGoesOnToTheTicketPage() {
        open(winboxCode = "WB0001", options = VerifyTicketOptions("Promo \"Natale\" C:\\"))
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(pages + "winbox/index.html?amount=500&"))
        assertTrue(servedPage(pages + "winbox/index.html").contains("verifyKitInterface.postMessageWinbox()"))

        activity.postMessageWinbox()
        awaitMain { shadowOf(webView).lastLoadedUrl == pages + "ticket/index.html" }
        // Robolectric does not load pages, so the finish callback is called by hand; it is what
        // makes the screen send loadTicket.
        shadowOf(webView).webViewClient.onPageFinished(webView, pages + "ticket/index.html")
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("postMessage({\"state\": \"loadTicket\",\"payload\": {\"code\": \"$SE_WIN\""))
        assertTrue(script.contains("\"winboxCode\": \"WB0001\"") && script.contains("\"codiceGiocata\":\"$SE_WIN\""))
        // Strips the postMessage( ) wrapper so the argument parses as JSON; the parse fails if the
        // promo's quotes or backslash were not escaped.
        val payload = Json.parseToJsonElement(script.removePrefix("postMessage(").removeSuffix(")")).jsonObject["payload"]!!
        assertEquals("Promo \"Natale\" C:\\", payload.jsonObject["simplePromo"]!!.jsonPrimitive.content)
        assertTrue(servedPage(pages + "ticket/index.html").contains("postMessageNotifyEventCalledInTicket"))
    }

    @Test
    fun favouritesAndExtractionsKeepTheScreen() {
        open()
        page("saveFavourite")
        page("renameFavourite")
        page("extractions", "?anno=2026&concorso=140")
        page("unknownEvent")
        val archive = "https://test.six-draw.example/estrazioni?anno=2026&concorso=140"
        // unknownEvent adds nothing here: only three events are recorded, in the order they were
        // sent.
        assertEquals(listOf("saveFavourite:" + SolveTro.Store.configuration!!.toJsonParams(), "renameFavourite", "openUrl:$archive"), listener.events)
        assertEquals(Intent.ACTION_VIEW to archive, shadowOf(activity).nextStartedActivity.let { it.action to it.dataString })
        assertFalse(activity.isFinishing)
    }

    @Test
    fun delegatedUrlClosesTheScreenFirstWhenConfigured() {
        // Set before open so the screen starts with the setting on.
        SolveTro.setCloseOnDelegatedEvents(true)
        open()
        page("howToCashIn", "https://appres.example/how")
        // With the setting on, nothing is reported while the screen is still open; openUrl arrives
        // only once the screen is torn down.
        assertTrue(listener.events.isEmpty())
        finishedReporting("openUrl:https://appres.example/how")
    }

    @Test
    fun closingActionsReportExactlyOneOutcome() {
        // Each open builds a new screen, and the listener is cleared between runs, so each outcome
        // is checked alone.
        open(); page("simplePromo", "promo-1"); finishedReporting("promo:promo-1")
        listener.events.clear()
        open(); page("ticketState"); finishedReporting("InvalidTicket")
        listener.events.clear()
        open(); page("dismissTicket"); finishedReporting("dismiss")
        listener.events.clear()
        open(); page("presentLogin"); finishedReporting("presentLogin")
    }

    @Test
    fun refreshVerifiesAgainAndReloads() {
        open()
        // Loading a blank page first means the wait below passes only once the refresh has loaded
        // the ticket page again.
        webView.loadUrl("about:blank")
        page("refreshTicket")
        awaitMain { shadowOf(webView).lastLoadedUrl == pages + "ticket/index.html" }
        // Two checks are expected: one made by open and one by the refresh.
        assertEquals(2, stub.requests.count { "/rest/sn/superenalotto/$SE_WIN" in it })
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    fun rechargeAccreditsTheWinboxCode() {
        open(account = VerifyTicketAccount("A1", "APP", "P1", "T1"))
        // Waits until the evaluated script changes. The first reply (0), second (-1) and third
        // (-3) differ, so each wait ends.
        fun recharge(code: String): String {
            val before = shadowOf(webView).lastEvaluatedJavascript
            page("rechargeAccount", code)
            awaitMain { shadowOf(webView).lastEvaluatedJavascript != before }
            return shadowOf(webView).lastEvaluatedJavascript
        }
        assertEquals("postMessage({\"state\": \"accredit\",\"payload\": { \"result\": { \"code\": 0 }}})", recharge("WB0002"))
        assertTrue(recharge("WB0002").contains("\"code\": -1 "))
        // With the server stopped, the accredit call fails and the page is sent code -3.
        stub.stop()
        assertTrue(recharge("WB0002").contains("\"code\": -3 "))
    }
}
