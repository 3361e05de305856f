/*
 * Starts a winbox activation from a stored code and passes the result to the inherited handlers.
 * load launches the API call in a new coroutine on Dispatchers.IO, so load returns before the
 * result arrives. buildConfigurationBundle always builds from the same code. Calling
 * loggedInImplement or refresh throws NotImplementedError.
 */
package it.ixmetor.solvetro.controller

import android.content.Context

import it.ixmetor.solvetro.api.winbox.response.WinboxResponse
import it.ixmetor.solvetro.common.ConfigurationBundle
import it.ixmetor.solvetro.common.VerifyTicketEnv
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.common.VerifyTicketOptions
import it.ixmetor.solvetro.model.VerifyTicketAccount
import it.ixmetor.solvetro.model.VerifyTicketUserAgent
import it.ixmetor.solvetro.model.WinboxError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class WinboxActivityController(
    private val winboxCode: String,
    override val gameType: VerifyTicketGameType,
    override val env: VerifyTicketEnv,
    override val userAgent: VerifyTicketUserAgent,
    override val uuid: String,
    override val disableAccredit: Boolean = false,
    override val closeOnDelegatedEvents: Boolean = false,
    override var account: VerifyTicketAccount? = null,
    override val options: VerifyTicketOptions? = null,
    override val nextStep: AbstractActivityController? = null,
) : AbstractActivityController() {

    override fun load(context: Context) {
        activateWinbox(context, winboxCode)
    }

    override fun loggedInImplement(context: Context) {
        throw NotImplementedError()
    }

    override fun refresh(handlers: ActivityControllerHandlers) {
        throw NotImplementedError()
    }

    /**
     * The response argument is ignored, so the bundle depends only on winboxCode.
     */
    override fun buildConfigurationBundle(response: String): ConfigurationBundle {
        return createConfigurationBundle(winboxCode = winboxCode)
    }

    private fun activateWinbox(context: Context, winboxCode: String) {
        // The scope is created per call and not stored, and the handlers run on an IO thread
        // rather than the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val result = apiClient.activateWinbox(winboxCode)
            // Only one of onSuccess and onFailure fires for a given Result, so exactly one handler
            // runs.
            result.onSuccess { response: WinboxResponse ->
                handleVerifyWinboxResponse(context, response)
            }
            // The failure is wrapped in WinboxError.Exception before it reaches the shared error
            // handler.
            result.onFailure { e: Throwable ->
                handleWinboxError(WinboxError.Exception(e))
            }
        }
    }
}
