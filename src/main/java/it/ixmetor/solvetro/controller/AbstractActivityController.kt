/*
 * Runs ticket and winbox checks through a shared API client and turns each reply into either an
 * error event sent to SolveTro or a launch of SolveTroMainActivity. Subclasses supply the
 * environment, game type and user agent, and carry out load, refresh and the post-login step. The
 * verify calls report successful raw responses right away, and the handle methods then decide on
 * the main dispatcher whether to raise an error or store a configuration bundle and start the
 * activity. The account is shared state: loggedIn pushes it down the nextStep chain, and
 * createConfigurationBundle reads it when building bundles.
 */
package it.ixmetor.solvetro.controller

import android.content.Context
import android.content.Intent
import it.ixmetor.solvetro.SolveTro
import it.ixmetor.solvetro.api.VerifyTicketApiClient
import it.ixmetor.solvetro.api.verifyTicket.VerifyTicketResponse
import it.ixmetor.solvetro.api.winbox.response.WinboxResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponseError
import it.ixmetor.solvetro.common.AccreditResult
import it.ixmetor.solvetro.common.ConfigurationBundle
import it.ixmetor.solvetro.common.DrawStatus
import it.ixmetor.solvetro.common.LoginFailureResult
import it.ixmetor.solvetro.common.LoginResult
import it.ixmetor.solvetro.common.LoginSuccessResult
import it.ixmetor.solvetro.common.NPLErrorCode
import it.ixmetor.solvetro.common.ResourceBundle
import it.ixmetor.solvetro.common.TicketVerificationResult
import it.ixmetor.solvetro.common.VerifyTicketEnv
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.common.VerifyTicketOptions
import it.ixmetor.solvetro.model.ErrorResponse
import it.ixmetor.solvetro.model.TicketEsito
import it.ixmetor.solvetro.model.VerifyTicketAccount
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.model.VerifyTicketUserAgent
import it.ixmetor.solvetro.model.WinboxCode
import it.ixmetor.solvetro.model.WinboxError
import it.ixmetor.solvetro.ui.SolveTroMainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

abstract class AbstractActivityController {

    /**
     * Together with env and userAgent, this is read only when apiClient is first built, so later
     * changes do not reach the client.
     */
    abstract val uuid: String
    abstract val env: VerifyTicketEnv
    abstract val gameType: VerifyTicketGameType
    abstract val userAgent: VerifyTicketUserAgent
    abstract val options: VerifyTicketOptions?
    abstract val closeOnDelegatedEvents: Boolean
    /**
     * This flag and closeOnDelegatedEvents are only forwarded as Intent extras in loadBundle.
     */
    abstract val disableAccredit: Boolean

    /**
     * Next controller in a chain. cascadeSetAccount walks it so that every linked controller holds
     * the same account.
     */
    abstract val nextStep: AbstractActivityController?

    open var account: VerifyTicketAccount? = null
    /**
     * Built lazily because base-class initialization runs before subclass overrides are assigned.
     * Reading env, userAgent or uuid eagerly here could see uninitialized values.
     */
    internal val apiClient : VerifyTicketApiClient by lazy {
        VerifyTicketApiClient(
            env = env,
            userAgent = userAgent,
            uuid = uuid
        )
    }

    abstract fun load(context: Context): Unit

    /**
     * Called only by loggedIn, and only after a successful login has set the account on the whole
     * chain.
     */
    abstract fun loggedInImplement(context: Context): Unit
    /**
     * A success stores the account on this controller and every nextStep before continuing. A
     * failure clears it everywhere and reports InvalidTicket.
     */
    internal fun loggedIn(context: Context, loginResult: LoginResult) {
        when (loginResult){
            is LoginSuccessResult -> cascadeSetAccount(loginResult.account)
            is LoginFailureResult -> cascadeSetAccount(null).also {
                SolveTro.performDidReceiveVerifyError(VerifyTicketError.InvalidTicket())
                // This return leaves loggedIn itself, because the also lambda is inline, so
                // loggedInImplement is skipped after a failed login.
                return
            }
        }
        loggedInImplement(context)
    }

    /**
     * Recurses until a controller has no nextStep.
     */
    private fun cascadeSetAccount(account : VerifyTicketAccount?) {
        this.account = account
        this.nextStep?.cascadeSetAccount(account)
    }

    /**
     * Abstract hook. Subclasses implement it with the supplied handlers.
     */
    abstract fun refresh(handlers: ActivityControllerHandlers): Unit

    /**
     * Only a successful call is reported to SolveTro, tagged with the caller's year and contest.
     * The call's outcome is returned to the caller either way.
     */
    internal suspend fun verifyTicket(
        ticketCode: String,
        year: String,
        contestNumber: String,
        gameTypeRawValue: String
    ) =
        apiClient.verifyTicket(
            ticketCode = ticketCode,
            year = year,
            contestNumber = contestNumber,
            gameTypeRawValue = gameTypeRawValue
        ).onSuccess {
            SolveTro.performDidReceiveVerifyTicketResponse(
                TicketVerificationResult.VerifyTicket(
                    response = it,
                    gameType = gameType,
                    year = year,
                    contest = contestNumber,
                    serial = ticketCode
                )
            )
        }

    internal suspend fun winningVerify(
        ticketCode: String,
        year: String,
        contestNumber: String,
        gameTypeRawValue: String
    ) =
        apiClient.winningVerify(
            ticketCode = ticketCode,
            year = year,
            contestNumber = contestNumber,
            gameTypeRawValue = gameTypeRawValue
        ).onSuccess {
            // The success value is a pair, and only its first element is reported. When that
            // element is null, nothing is sent.
            it.first?.let { response ->
                SolveTro.performDidReceiveVerifyTicketResponse(
                    TicketVerificationResult.WinningVerify(
                        response = response,
                        gameType = gameType,
                        year = year,
                        contest = contestNumber,
                        serial = ticketCode
                    )
                )
            }
        }

    /**
     * Variant without year and contest. Both are read from the response's concorso, so they are
     * null when the reply has no concorso.
     */
    internal suspend fun verifyTicket(
        ticketCode: String,
        gameTypeRawValue: String
    ) =
        apiClient.verifyTicket(
            ticketCode = ticketCode,
            gameTypeRawValue = gameTypeRawValue
        ).onSuccess {
            SolveTro.performDidReceiveVerifyTicketResponse(
                TicketVerificationResult.VerifyTicket(
                    response = it,
                    gameType = gameType,
                    year = it.concorso?.anno,
                    contest = it.concorso?.numero,
                    serial = ticketCode
                )
            )
        }

    /**
     * Maps an EDS reply to an error, or to null when the ticket page should open. For example, an
     * outcome of CONTEST_OPEN with a non-null responseStatus gives TicketUnderCounting, while the
     * same outcome without responseStatus gives null.
     */
    internal fun createVerifyTicketError(response: VerifyTicketResponse): VerifyTicketError? {
        val isError = response.responseStatus != null
        // A missing esito or outcome code passes null to TicketEsito.from.
        val ticketEsito = TicketEsito.from(response.esito?.codiceTipoEsitoVerifica?.toInt())
        val errorResponse = ErrorResponse.EDS(response)
        return when (ticketEsito) {
            TicketEsito.PAYMENT_TERMS_EXPIRED -> VerifyTicketError.TicketExpired(resp = errorResponse)
            TicketEsito.CONTEST_OPEN,
            TicketEsito.CONTEST_OPEN_WITH_IMMEDIATE_WINNING -> {
                if (isError) VerifyTicketError.TicketUnderCounting(resp = errorResponse) else null
            }

            else -> {
                if (ticketEsito.isError()) {
                    VerifyTicketError.TicketGenericError(resp = errorResponse)
                } else null
            }
        }
    }

    internal suspend fun handleVerifyTicketResponse(
        context: Context,
        response: VerifyTicketResponse
    ) {
        // The check and the bundle launch both run on the main dispatcher. The nested withContext
        // inside handleVerifyTicketError stays on the same dispatcher.
        withContext(Dispatchers.Main) {
            val verifyTicketError = createVerifyTicketError(response)
            if (verifyTicketError != null) {
                handleVerifyTicketError(verifyTicketError)
            } else {
                // The full response is serialized to JSON and passed through
                // buildConfigurationBundle, so the activity's configuration carries the raw EDS
                // reply.
                loadBundle(
                    context = context,
                    resourceBundle = ResourceBundle.TICKET,
                    conf = buildConfigurationBundle(
                        verifyTicketResponse = Json.encodeToString(
                            serializer<VerifyTicketResponse>(),
                            response
                        )
                    )
                )
            }
        }
    }

    /**
     * Checks in a fixed order: an error body always wins, then the response's draw status is
     * checked, and when both are null the result is InvalidTicket.
     */
    internal fun createVerifyTicketError(
        response: WinningVerifyResponse?,
        responseError: WinningVerifyResponseError?
    ): VerifyTicketError? {
        if (responseError != null) {
            val nplErrorCode = NPLErrorCode.from(responseError.code)
            val errorResponse = ErrorResponse.NPLError(responseError)
            return if (nplErrorCode == NPLErrorCode.DRAWISEXPIRED) {
                VerifyTicketError.TicketExpired(resp = errorResponse)
            } else {
                VerifyTicketError.TicketGenericError(resp = errorResponse)
            }
        }

        if (response != null) {
            // A status matching no DrawStatus rawValue becomes UNKNOW. That falls to the else
            // branch, so the ticket page opens with no error.
            val drawStatus = DrawStatus.entries.find { it.rawValue == response.ticket.draw.status } ?: DrawStatus.UNKNOW
            val errorResponse = ErrorResponse.NPL(response)
            return when (drawStatus) {
                DrawStatus.EXPIRED -> VerifyTicketError.TicketExpired(resp = errorResponse)
                // An official draw with winning numbers or prizes is always an error.
                DrawStatus.OFFICIAL -> {
                    if (
                        response.ticket.draw.winningNumbers != null ||
                        response.ticket.draw.prizes != null
                    ) {
                        VerifyTicketError.TicketGenericError(resp = errorResponse)
                    } else {
                        // Without numbers or prizes, only a draw carrying win totals counts as an error
                        VerifyTicketError.TicketGenericError(
                            resp = errorResponse
                        ).takeIf {
                            // A null attribute list makes the comparison false, so no error is
                            // raised. For example, OFFICIAL with no numbers, prizes or attributes
                            // returns null.
                            response.ticket.draw.attributes?.any {
                                it.name == "totalPrizeAmount" || it.name == "totalWinningAmount" || it.name == "totalNumberOfWins"
                            } == true
                        }
                    }
                }
                else -> null
            }
        }

        // Reached only when both response and responseError are null.
        return VerifyTicketError.InvalidTicket()
    }

    internal suspend fun handleWinningVerifyResponse(
        context: Context,
        response: WinningVerifyResponse?,
        responseError: WinningVerifyResponseError?
    ) {
        // The bundle path is reached only with a non-null response, because an error body or two
        // nulls always produce an error.
        withContext(Dispatchers.Main) {
            val verifyTicketError = createVerifyTicketError(response, responseError)
            if (verifyTicketError != null) {
                handleVerifyTicketError(verifyTicketError)
            } else {
                loadBundle(
                    context = context,
                    resourceBundle = ResourceBundle.TICKET,
                    conf = buildConfigurationBundle(
                        verifyTicketResponse = Json.encodeToString(
                            serializer<WinningVerifyResponse?>(),
                            response
                        )
                    )
                )
            }
        }
    }

    /**
     * Sends the event on the main dispatcher whatever context the caller runs in.
     */
    internal suspend fun handleVerifyTicketError(error: VerifyTicketError) {
        withContext(Dispatchers.Main) {
            SolveTro.performDidReceiveVerifyError(error)
        }
    }

    /**
     * The when has no else, so every WinboxCode entry needs a branch here. Only ACTIVATED gives
     * null, which means success.
     */
    internal fun createWinboxError(response: WinboxResponse) =
        when (WinboxCode.from(response.result.code)) {
            WinboxCode.ACTIVATED -> null
            WinboxCode.ALREADY_ENABLED -> WinboxError.AlreadyEnabled()
            WinboxCode.RETRY -> WinboxError.Retry()
            WinboxCode.CONTEST_HAS_EXPIRED -> WinboxError.Expired()
            WinboxCode.WRONG_SERIAL_CODE -> WinboxError.WrongSerialCode()
            WinboxCode.WRONG_TICKET_MANUAL -> WinboxError.WrongTicketManual()
            WinboxCode.DEFAULT_ERROR -> WinboxError.GenericError()
        }

    /**
     * On activation it opens the WINBOX bundle with the default "null" response. The amount is
     * winningDetails.winningAmount, or 0 when the details are missing.
     */
    internal suspend fun handleVerifyWinboxResponse(context: Context, response: WinboxResponse) {
        withContext(Dispatchers.Main) {
            val winboxError = createWinboxError(response)
            if (winboxError == null) {
                loadBundle(
                    context = context,
                    resourceBundle = ResourceBundle.WINBOX,
                    conf = buildConfigurationBundle(),
                    amount = response.winningDetails?.winningAmount ?: 0
                )
            } else {
                handleWinboxError(winboxError)
            }
        }
    }

    internal suspend fun handleWinboxError(error : WinboxError) : Unit {
        withContext(Dispatchers.Main) {
            SolveTro.performDidReceiveWinboxError(error)
        }
    }

    /**
     * Saves the configuration before starting the activity, so the stored bundle is in place by
     * launch time.
     */
    private fun loadBundle(
        context: Context,
        resourceBundle: ResourceBundle,
        conf: ConfigurationBundle,
        amount: Int = 0
    ) : Unit {
        SolveTro.Store.saveConfiguration(conf)
        Intent(
            context,
            SolveTroMainActivity::class.java
        ).apply {
            // Required because the Context may not be an Activity, and starting an activity from a
            // non-Activity context without NEW_TASK throws.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("env", env.rawValue)
            putExtra("game", gameType.rawValue)
            putExtra("baseUrl", env.baseUrl)
            putExtra("pagesBaseUrl", env.pagesBaseUrl)
            putExtra("resourceBundle", resourceBundle.rawValue)
            putExtra("amount", amount)
            putExtra("disableAccredit", disableAccredit)
            putExtra("closeOnDelegatedEvents", closeOnDelegatedEvents)
        }.also {
            context.startActivity(it)
        }
    }

    /**
     * The default response is the JSON literal "null" string, not a Kotlin null. The game type,
     * env, account and options come from this controller's state at call time.
     */
    internal fun createConfigurationBundle(
        response: String = "null",
        ticketCode: String? = null,
        year: String? = null,
        contestNumber: String? = null,
        winboxCode: String? = null
    ): ConfigurationBundle =
        ConfigurationBundle.from(
            ticketResponse = response,
            ticketCode = ticketCode,
            gameTypeRawValue = gameType.rawValue,
            year = year,
            contestNumber = contestNumber,
            winboxCode = winboxCode,
            env = env,
            account = account,
            options = options
        )

    /**
     * Hook that each subclass fills in. The handlers call it with the serialized response, or with
     * the default "null" for winbox.
     */
    internal abstract fun buildConfigurationBundle(verifyTicketResponse: String = "null"): ConfigurationBundle

    /**
     * Callback-based accreditation. The handler receives an AccreditResult for the given winbox
     * code.
     */
    interface Accreditable {
        fun accredit(winboxCode:String, accreditHandler: (AccreditResult) -> Unit)
    }
}
