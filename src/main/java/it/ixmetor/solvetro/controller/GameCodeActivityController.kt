/*
 * Drives verification of one ticket code. load and loggedInImplement both start the same
 * background verification, whose result goes to the inherited response or error handlers. refresh
 * repeats the call but reports to an ActivityControllerHandlers instead, turning a response with
 * no derived error into a JSON-encoded ConfigurationBundle. accredit sends a winbox code with the
 * current account and delivers the outcome on the main thread. Each operation launches its own
 * IO-dispatcher coroutine, so the calls are not ordered against each other and nothing here
 * cancels them.
 */
package it.ixmetor.solvetro.controller

import android.content.Context

import it.ixmetor.solvetro.api.verifyTicket.VerifyTicketResponse
import it.ixmetor.solvetro.common.AccreditFailureResult
import it.ixmetor.solvetro.common.AccreditResult
import it.ixmetor.solvetro.common.AccreditSuccessResult
import it.ixmetor.solvetro.common.ConfigurationBundle
import it.ixmetor.solvetro.common.VerifyTicketEnv
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.common.VerifyTicketOptions
import it.ixmetor.solvetro.model.VerifyTicketAccount
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.model.VerifyTicketUserAgent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class GameCodeActivityController(
    private val ticketCode: String,
    private val winboxCode: String?,
    override val gameType: VerifyTicketGameType,
    override val env: VerifyTicketEnv,
    override val userAgent: VerifyTicketUserAgent,
    override val uuid: String,
    override val disableAccredit: Boolean = false,
    override val closeOnDelegatedEvents: Boolean = false,
    override var account: VerifyTicketAccount? = null,
    override val options: VerifyTicketOptions? = null,
    override val nextStep: AbstractActivityController? = null
) : AbstractActivityController(), AbstractActivityController.Accreditable {
    override fun load(context: Context) {
        verifyTicketForSuperEnalotto(context, ticketCode, gameType)
    }

    override fun loggedInImplement(context: Context) {
        verifyTicketForSuperEnalotto(context, ticketCode, gameType)
    }

    /**
     * Handlers are invoked from the IO coroutine rather than being switched to the main thread,
     * unlike in accredit.
     */
    override fun refresh(handlers: ActivityControllerHandlers) {
        CoroutineScope(Dispatchers.IO).launch {
            verifyTicket(ticketCode, gameType.rawValue)
                .onSuccess {
                    val error = createVerifyTicketError(it)

                    // A successful call can still carry an error, so refresh is reached only when
                    // createVerifyTicketError returns null.
                    if (error != null) {
                        handlers.error(error)
                    } else {
                        // The response is serialized back to JSON because buildConfigurationBundle
                        // takes it as a string.
                        val jsonResponse = Json.encodeToString<VerifyTicketResponse>(it)
                        handlers.refresh(buildConfigurationBundle(jsonResponse))
                    }
                }.onFailure {
                    handlers.error(VerifyTicketError.Exception(it))
                }
        }
    }

    /**
     * Passes on the constructor's winboxCode, which may be null, not any code later given to
     * accredit.
     */
    override fun buildConfigurationBundle(response: String): ConfigurationBundle {
        return createConfigurationBundle(
            response,
            ticketCode,
            winboxCode = winboxCode
        )
    }

    override fun accredit(winboxCode: String, accreditHandler: (result: AccreditResult) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // account is a var read when the coroutine runs, so a reassignment made before then is
            // what gets sent.
            apiClient.accredit(winboxCode, account)
                .onSuccess {
                    withContext(Dispatchers.Main) {
                        // Success maps to the response's result code, while every failure
                        // collapses into the single AccreditFailureResult with no cause attached.
                        accreditHandler(AccreditSuccessResult(it.result.code))
                    }
                }.onFailure {
                    withContext(Dispatchers.Main) {
                        accreditHandler(AccreditFailureResult)
                    }
                }
        }
    }

    /**
     * Uses the rawValue of whatever gameType is passed, and context is only forwarded to the
     * response handler.
     */
    private fun verifyTicketForSuperEnalotto(context: Context, ticketCode: String, gameType: VerifyTicketGameType) {
        CoroutineScope(Dispatchers.IO).launch {
            verifyTicket(ticketCode, gameType.rawValue)
                .onSuccess {
                    handleVerifyTicketResponse(context, it)
                }.onFailure {
                    handleVerifyTicketError(VerifyTicketError.Exception(it))
                }
        }
    }
}
