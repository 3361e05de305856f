package it.ixmetor.solvetro.controller

import android.content.Context

import it.ixmetor.solvetro.api.verifyTicket.VerifyTicketResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponse
import it.ixmetor.solvetro.common.ConfigurationBundle
import it.ixmetor.solvetro.common.VerifyTicketApiServiceType
import it.ixmetor.solvetro.common.VerifyTicketEnv
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.common.VerifyTicketOptions
import it.ixmetor.solvetro.model.VerifyTicketAccount
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.model.VerifyTicketUserAgent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

/**
 * Controller for ticket activities that require a game code, a contest year and a contest number.
 *
 * The controller verifies tickets through the selected API and forwards the result to the
 * response, refresh and error handling of this activity.
 *
 * - Parameters:
 *  - ticketCode: Ticket input passed to verification requests.
 *  - year: Contest year passed to verification requests.
 *  - contestNumber: Contest number passed to verification requests.
 *  - gameType: Verification game type used by the activity request.
 *  - env: Environment used by the controller.
 *  - userAgent: User agent values used by the controller.
 *  - uuid: Identifier used by the controller.
 *  - disableAccredit: Whether accredit is disabled for the current activity.
 *  - closeOnDelegatedEvents: Whether the UI should close after a delegated event is handled.
 *  - apiType: Verification API implementation selected for the controller.
 *  - account: Current account, if available.
 *  - options: Options used by this controller.
 *  - nextStep: Controller for the following step, if any.
 */
class GameCodeContestYearActivityController(private val ticketCode: String, private val year: String, private val contestNumber: String, override val gameType: VerifyTicketGameType, override val env: VerifyTicketEnv, override val userAgent: VerifyTicketUserAgent, override val uuid: String, override val disableAccredit: Boolean = false, override val closeOnDelegatedEvents: Boolean = false, private val apiType: VerifyTicketApiServiceType = VerifyTicketApiServiceType.EDS, override var account: VerifyTicketAccount? = null, override val options: VerifyTicketOptions? = null, override val nextStep: AbstractActivityController? = null) : AbstractActivityController() {

    /**
     * Starts ticket verification with the activity input values.
     *
     * - Parameters:
     *  - context: Android context passed to the response handling.
     */
    override fun load(context: Context) {
        // This uses the values given at construction. The same request runs again after login, in
        // loggedInImplement.
        verifyTicketForGameWithYearAndContestNumber(context, ticketCode, year, contestNumber, gameType)
    }

    /**
     * Verifies the ticket after login with the activity input values.
     *
     * - Parameters:
     *  - context: Android context passed to the response handling.
     */
    override fun loggedInImplement(context: Context) {
        verifyTicketForGameWithYearAndContestNumber(context, ticketCode, year, contestNumber, gameType)
    }

    /**
     * Executes ticket verification and sends the result to refresh or error handlers.
     *
     * - Parameters:
     *  - handlers: Event handlers used to return refresh and error results.
     */
    override fun refresh(handlers: ActivityControllerHandlers) {
        // Each call starts a new scope on the IO dispatcher, so repeated refreshes run at the same
        // time. Handlers are called on an IO worker thread, not the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // For API types other than NPL and EDS, neither refresh nor error is called, so the
            // caller never gets a result.
            when (apiType) {
                VerifyTicketApiServiceType.NPL -> {
                    val result = winningVerify(ticketCode, year, contestNumber, gameType.rawValue)
                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        // If createVerifyTicketError returns a non-null error, only the error
                        // handler runs. Because also returns that error, the elvis branch is
                        // skipped, so refresh never follows an error.
                        createVerifyTicketError(response.first, response.second)?.also {
                            handlers.error(it)
                        } ?: handlers.refresh(
                            buildConfigurationBundle(
                                Json.encodeToString(
                                    WinningVerifyResponse.serializer().nullable,
                                    response.first
                                )
                            )
                        )
                    }
                    // This is non-null only when the result failed, which is exactly when the
                    // isSuccess branch was skipped. So exactly one handler path runs for each
                    // result.
                    result.exceptionOrNull()?.also {
                        handlers.error(VerifyTicketError.Exception(it))
                    }
                }

                VerifyTicketApiServiceType.EDS -> {
                    val result = verifyTicket(ticketCode, year, contestNumber, gameType.rawValue)
                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        // Here the whole response decides the error. The NPL branch checks both of
                        // its pair's values instead.
                        createVerifyTicketError(response)?.also {
                            handlers.error(it)
                        } ?: handlers.refresh(
                            buildConfigurationBundle(
                                Json.encodeToString(
                                    VerifyTicketResponse.serializer(),
                                    response
                                )
                            )
                        )
                    }
                    result.exceptionOrNull()?.also {
                        handlers.error(VerifyTicketError.Exception(it))
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * Builds the configuration bundle for the completed verify ticket operation.
     *
     * - Parameters:
     *  - response: Serialized response data stored in the configuration bundle.
     *
     * - Returns: Configuration bundle with the response and the activity input values.
     */
    override fun buildConfigurationBundle(response: String): ConfigurationBundle =
        createConfigurationBundle(response, ticketCode, year, contestNumber)

    /**
     * Runs the verification request and hands the result to the response or error handling.
     *
     * - Parameters:
     *  - context: Android context passed to the response handling.
     *  - ticketCode: Ticket input passed to verification requests.
     *  - year: Contest year passed to verification requests.
     *  - contestNumber: Contest number passed to verification requests.
     *  - gameType: Game type whose raw value is passed to verification requests.
     */
    private fun verifyTicketForGameWithYearAndContestNumber(
        context: Context,
        ticketCode: String,
        year: String,
        contestNumber: String,
        gameType: VerifyTicketGameType
    ) {
        // The request runs in its own scope on the IO dispatcher. This function returns before the
        // response is handled, and nothing cancels the job.
        CoroutineScope(Dispatchers.IO).launch {
            // Other API types do nothing here, so no response or error handling happens for them.
            when (apiType) {
                VerifyTicketApiServiceType.NPL -> {
                    val result = winningVerify(ticketCode, year, contestNumber, gameType.rawValue)
                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        // Both values of the NPL result pair go to the response handling. There
                        // they decide between success and error.
                        handleWinningVerifyResponse(context, response.first, response.second)
                    }
                    // This covers only a failed result. A successful result with an error payload
                    // is left to handleWinningVerifyResponse.
                    result.exceptionOrNull()?.also {
                        handleVerifyTicketError(VerifyTicketError.Exception(it))
                    }
                }

                VerifyTicketApiServiceType.EDS -> {
                    val result = verifyTicket(ticketCode, year, contestNumber, gameType.rawValue)
                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        handleVerifyTicketResponse(context, response)
                    }
                    result.exceptionOrNull()?.also {
                        handleVerifyTicketError(VerifyTicketError.Exception(it))
                    }
                }

                else -> Unit
            }
        }
    }
}
