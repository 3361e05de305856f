/*
 * Hosts a WebView that shows one of two bundled HTML pages, winbox or ticket, served from the app
 * assets, and carries messages between those pages and SolveTro. onCreate reads its state from the
 * launching intent's extras and then loads the page. Page script calls the two JavascriptInterface
 * methods, exposed under the name "verifyKitInterface". Those calls move to the UI thread and then
 * either report to SolveTro, open URLs or reload the WebView with another bundle. Replies to the
 * page go through evaluateJavascript with preparePostMessage. Every close goes through
 * performFinish, which stores the callback that onDestroy runs, so SolveTro hears about the close
 * only after the activity is destroyed.
 */
package it.ixmetor.solvetro.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.webkit.WebViewAssetLoader

import it.ixmetor.solvetro.R
import it.ixmetor.solvetro.SolveTro
import it.ixmetor.solvetro.common.AccreditFailureResult
import it.ixmetor.solvetro.common.AccreditSuccessResult
import it.ixmetor.solvetro.common.BundleWrapper
import it.ixmetor.solvetro.common.ConfigurationBundle
import it.ixmetor.solvetro.common.ResourceBundle
import it.ixmetor.solvetro.common.VerifyTicketEnv
import it.ixmetor.solvetro.common.VerifyTicketExtractionsBaseUrl
import it.ixmetor.solvetro.common.preparePostMessage
import it.ixmetor.solvetro.controller.ActivityControllerHandlers
import it.ixmetor.solvetro.model.PostMessageEvent
import it.ixmetor.solvetro.model.SendMessageEvent
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.model.WinboxCode

internal class SolveTroMainActivity : AppCompatActivity() {

    private var pagesBaseUrl: String? = null
    private lateinit var webView: WebView
    private lateinit var localWebViewClient: LocalWebViewClient

    private lateinit var resourceBundle: ResourceBundle
    /**
     * Holds the SolveTro.Store configuration as JSON, or an empty string when there is none. It is
     * pushed to the ticket page on each load and handed to the save-favourite callback, and a
     * refresh replaces it with new parameters.
     */
    private lateinit var jsonParams: String

    /**
     * Only affects the ticket URL: when true, loadBundle adds disableAccredit=true.
     */
    private var disableAccredit: Boolean = false
    /**
     * When true, openUrl closes the activity and the ACTION_VIEW launch runs from onDestroy
     * instead of right away.
     */
    private var closeOnDelegatedEvents: Boolean = false

    // Winbox related
    private var amount: Int = 0

    private var gameRaw: String = ""
    /**
     * The TEST default lasts only until onCreate replaces it from the extras. It picks the winbox
     * JS bundle and the extractions base URL.
     */
    private var envRaw: String = VerifyTicketEnv.TEST.rawValue

    private lateinit var baseUrl: String
    /**
     * onDestroy runs this exactly once. By default it reports a plain dismiss. performFinish swaps
     * in a more specific report, and the last swap wins.
     */
    private var onDestroyHandler: () -> Unit = { SolveTro.performDidReceiveDismiss() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.winning_verify_activity)

        webView = findViewById(R.id.webview)
        // The interface is registered before any page loads, so the first page can already call
        // it. Only the @JavascriptInterface methods are reachable from script.
        webView.addJavascriptInterface(this, "verifyKitInterface")
        webView.settings.javaScriptEnabled = true

        // If the intent has no extras, this whole block is skipped: the lateinit fields stay
        // unset, no WebViewClient is attached and no page loads.
        intent.extras?.let { BundleWrapper(it) }
            ?.apply {
                resourceBundle = resourceBundleFromBundle()
                jsonParams = SolveTro.Store.configuration?.toJsonParams().orEmpty()
                amount = amountFromBundle()
                gameRaw = getGameValueFromBundle()
                envRaw = getEnvRawValueFromBundle()
                baseUrl = baseUrlFromBundle()
                pagesBaseUrl = pagesBaseUrlFromBundle()
                disableAccredit = disableAccreditFromBundle()
                closeOnDelegatedEvents = closeOnDelegatedEventsFromBundle()

                // The client receives the asset loader built below and a callback that runs
                // onPageLoadedHandler.
                localWebViewClient = LocalWebViewClient(getAssetLoader()) {
                    onPageLoadedHandler()
                }

                webView.webViewClient = localWebViewClient

                // Runs last because loadBundle reads resourceBundle, amount, baseUrl, envRaw and
                // disableAccredit, which are all assigned above.
                loadBundle()
            }
    }

    // Assets url mapping
    private fun getAssetLoader(): WebViewAssetLoader {
        // Serves the /assets/ path of the loader's default host, appassets.androidplatform.net,
        // from the APK assets. For example, .../assets/ticket/index.html resolves to the asset
        // ticket/index.html.
        return WebViewAssetLoader.Builder()
            .addPathHandler(
                "/assets/",
                WebViewAssetLoader.AssetsPathHandler(this)
            )
            .build()
    }

    /**
     * Runs after each page load. The ticket page gets LOADTICKET with whatever jsonParams holds at
     * that moment, so a reload pushes fresh parameters. The winbox page already gets its inputs
     * through the query string.
     */
    private val onPageLoadedHandler = {
        when (resourceBundle) {
            ResourceBundle.TICKET -> {
                webView.evaluateJavascript(preparePostMessage(SendMessageEvent.LOADTICKET, jsonParams)) { }
            }
            ResourceBundle.WINBOX -> {
                // no op
            }
        }
    }

    /**
     * super runs first, then the stored handler: either the default dismiss or whatever
     * performFinish last set.
     */
    override fun onDestroy() {
        super.onDestroy()

        // propagate event
        onDestroyHandler()
    }

    /**
     * WebView calls JavascriptInterface methods off the UI thread, hence runOnUiThread. Here
     * performNextStep can switch the page to the ticket bundle, finish with an error report, or
     * close.
     */
    @JavascriptInterface
    fun postMessageWinbox() {
        Log.d(SolveTro.LOG_TAG, "Activity: Winbox postMessage")
        this@SolveTroMainActivity.runOnUiThread {
            SolveTro.performNextStep(object : ActivityControllerHandlers {
                override fun refresh(configurationBundle: ConfigurationBundle) {
                    // The refresh handler may be called from another thread, so the reload is
                    // posted back to the UI thread.
                    this@SolveTroMainActivity.runOnUiThread {
                        reloadBundle(
                            resourceBundle = ResourceBundle.TICKET,
                            jsonParams = configurationBundle.toJsonParams()
                        )
                    }
                }

                override fun error(e: VerifyTicketError) {
                    // The error report replaces the dismiss callback, so SolveTro gets the error,
                    // not a dismiss, once the activity is destroyed.
                    performFinish {
                        SolveTro.performDidReceiveVerifyError(e)
                    }
                }

                override fun close() {
                    performFinish()
                }
            })
        }
    }

    @JavascriptInterface
    fun postMessageNotifyEventCalledInTicket(type: String, payload: String) {
        Log.d(SolveTro.LOG_TAG, "Activity: Ticket receive message $type $payload")
        this@SolveTroMainActivity.runOnUiThread {
            // The type is upper-cased to match the enum constant names. Constants not listed here,
            // and names with no constant, fall to the else branch.
            when(PostMessageEvent.entries.find { it.name == type.uppercase() }) {
                PostMessageEvent.SAVEFAVOURITE -> {
                    // Passes the current configuration JSON, not the message payload.
                    SolveTro.performDidReceiveSaveFavourite(jsonParams)
                }
                PostMessageEvent.RENAMEFAVOURITE -> {
                    SolveTro.performDidReceiveRenameFavourite()
                }
                PostMessageEvent.SIMPLEPROMO -> {
                    performFinish {
                        SolveTro.performDidReceivePromo(payload)
                    }
                }
                PostMessageEvent.TICKETSTATE -> { // finish reporting an invalid ticket
                    performFinish {
                        SolveTro.performDidReceiveVerifyError(VerifyTicketError.InvalidTicket())
                    }
                }
                PostMessageEvent.EXTRACTIONS -> {
                    // The payload is appended with no separator. The base depends on both the
                    // environment and the game.
                    val url = "${VerifyTicketExtractionsBaseUrl.get(envRaw, gameRaw)}$payload"
                    openUrl(url)
                }
                PostMessageEvent.DISMISSTICKET -> {
                    performFinish()
                }
                // Here the payload itself is the full URL to open.
                PostMessageEvent.HOWTOCASHIN ->
                    openUrl(payload)
                PostMessageEvent.CLICKWINBOX -> {
                    openUrl(payload)
                }
                PostMessageEvent.REFRESHTICKET -> {
                    // Uses the same three outcomes as postMessageWinbox. A successful refresh
                    // reloads the ticket page with the new parameters.
                    SolveTro.performRefresh(object : ActivityControllerHandlers {
                        override fun refresh(configurationBundle: ConfigurationBundle) {
                            this@SolveTroMainActivity.runOnUiThread {
                                reloadBundle(
                                    resourceBundle = ResourceBundle.TICKET,
                                    jsonParams = configurationBundle.toJsonParams()
                                )
                            }
                        }

                        override fun error(e: VerifyTicketError) {
                            performFinish {
                                SolveTro.performDidReceiveVerifyError(e)
                            }
                        }

                        override fun close() {
                            performFinish()
                        }

                    })
                }
                PostMessageEvent.RECHARGEACCOUNT -> {
                    accredit(payload)
                }
                PostMessageEvent.PRESENTLOGIN -> {
                    performFinish {
                        SolveTro.performDidReceivePresentLogin()
                    }
                }
                else -> {
                    // other events are ignored
                }
            }
        }
    }

    /**
     * Builds the URL from the current fields, so callers must set them first. When envRaw matches
     * no VerifyTicketEnv, winboxJsBundle is appended with a null value.
     */
    private fun loadBundle() {
        Log.d(SolveTro.LOG_TAG, "Activity: Load Bundle " + resourceBundle)

        val url = when (resourceBundle) {
            ResourceBundle.WINBOX -> {
                Uri.parse("https://appassets.androidplatform.net/assets/winbox/index.html")
                    .buildUpon()
                    .appendQueryParameter("amount", amount.toString())
                    .appendQueryParameter("url", baseUrl)
                    .appendQueryParameter(
                        "winboxJsBundle",
                        VerifyTicketEnv.from(envRaw)?.winboxJsBundle
                    )
                    .build()
            }
            ResourceBundle.TICKET -> {
                Uri.parse("https://appassets.androidplatform.net/assets/ticket/index.html")
                    .buildUpon()
                    .apply {
                        // When false, the parameter is left out rather than sent as false.
                        if (disableAccredit) {
                            appendQueryParameter("disableAccredit", "true")
                        }
                    }
                    .build()
            }
        }
        Log.d(SolveTro.LOG_TAG, "Activity: load bundle $url")
        webView.loadUrl(url.toString())
    }

    /**
     * Each argument defaults to the current field, so a caller passes only what changes. The
     * fields are written before loadBundle because both it and onPageLoadedHandler read fields.
     * For example, a refresh passes TICKET and new jsonParams, and baseUrl and amount stay as they
     * were.
     */
    private fun reloadBundle(
        resourceBundle: ResourceBundle = this.resourceBundle,
        baseUrl: String = this.baseUrl,
        jsonParams: String = this.jsonParams,
        amount: Int = this.amount
    ) {
        Log.d(SolveTro.LOG_TAG, "Activity: Reload Bundle $resourceBundle")
        this.resourceBundle = resourceBundle
        this.baseUrl = baseUrl
        this.jsonParams = jsonParams
        this.amount = amount

        loadBundle()
    }

    /**
     * The default argument is read at call time, so performFinish() with no arguments keeps the
     * handler already stored. finish() does not destroy the activity at once; the handler runs
     * later from onDestroy.
     */
    internal fun performFinish(overrideDestroyHandler: () -> Unit = onDestroyHandler) {
        Log.d(SolveTro.LOG_TAG, "Activity: Perform Finish")
        onDestroyHandler = overrideDestroyHandler
        finish()
    }

    private fun openUrl(url: String) {
        // Launches the viewer and then reports the URL to SolveTro. The two steps stay together so
        // both happen at the same time, whether now or in onDestroy.
        val closures = {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(url)
                )
            )
            SolveTro.performDidReceiveOpenUrl(url)
        }

        if (closeOnDelegatedEvents) {
            performFinish(closures)
        } else {
            closures()
        }
    }
    /**
     * Always answers the page with ACCREDIT. A null code gets the default error code straight
     * away, without calling SolveTro. Otherwise a success passes its own code back and any failure
     * becomes the default error code.
     */
    private fun accredit(winboxCode: String?) {
        if (winboxCode == null) {
            webView.evaluateJavascript(
                preparePostMessage(
                    SendMessageEvent.ACCREDIT,
                    ConfigurationBundle.toAccreditJson(WinboxCode.DEFAULT_ERROR.rawValue)
                )
            ) { }
            return
        }
        SolveTro.performAccredit(winboxCode) { result ->
            val code = when (result) {
                is AccreditSuccessResult -> result.code
                is AccreditFailureResult -> WinboxCode.DEFAULT_ERROR.rawValue
            }
            webView.evaluateJavascript(
                preparePostMessage(
                    SendMessageEvent.ACCREDIT,
                    ConfigurationBundle.toAccreditJson(code)
                )
            ) { }
        }
    }
}
