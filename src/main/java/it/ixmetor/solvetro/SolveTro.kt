/*
 * Serves as the single global entry point of the ticket-verification kit. The host sets flags and
 * a company name, then calls start, which builds a chain of activity controllers for the requested
 * service type and loads the first one. Controllers call back into the internal perform methods.
 * These either move the chain along through each controller's nextStep, refresh or accredit the
 * current controller, or pass events to the one registered listener. All state lives in fields of
 * this object and is shared by every call, so a new start replaces the listener and current
 * controller of any earlier run.
 */
package it.ixmetor.solvetro

import android.content.Context
import android.os.Build
import android.provider.Settings
import it.ixmetor.solvetro.common.AccreditResult
import it.ixmetor.solvetro.common.ActivateWinbox
import it.ixmetor.solvetro.common.ConfigurationBundle
import it.ixmetor.solvetro.common.TicketVerificationResult
import it.ixmetor.solvetro.common.VerifyTicketApiServiceType
import it.ixmetor.solvetro.common.VerifyTicketByUrl
import it.ixmetor.solvetro.common.VerifyTicketEnv
import it.ixmetor.solvetro.common.VerifyTicketForGameWithYearAndContestNumber
import it.ixmetor.solvetro.common.VerifyTicketForSuperEnalotto
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.common.VerifyTicketListener
import it.ixmetor.solvetro.common.VerifyTicketOptions
import it.ixmetor.solvetro.common.VerifyTicketServiceType
import it.ixmetor.solvetro.controller.AbstractActivityController
import it.ixmetor.solvetro.controller.ActivityControllerHandlers
import it.ixmetor.solvetro.controller.GameCodeActivityController
import it.ixmetor.solvetro.controller.GameCodeContestYearActivityController
import it.ixmetor.solvetro.controller.WinboxActivityController
import it.ixmetor.solvetro.model.VerifyTicketAccount
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.model.VerifyTicketUserAgent
import it.ixmetor.solvetro.model.WinboxError
import it.ixmetor.solvetro.qrcode.VerifyTicketQrCode

object SolveTro {

    const val LOG_TAG = "VERIFY_TICKET"

    /**
     * These flags are read only when a controller is built and are passed by value, so changing
     * them later does not affect controllers that already exist.
     */
    private var disableAccredit: Boolean = false
    private var listener: VerifyTicketListener? = null
    /**
     * Current step of the controller chain. setNextStep replaces it with its nextStep, and null
     * means the chain has ended.
     */
    private var controller: AbstractActivityController? = null
    private var closeOnDelegatedEvents: Boolean = false
    private var companyName: String? = null

    // Games verified through the NPL API; all others go through EDS
    private val lotteryApiGamesList = mutableListOf(VerifyTicketGameType.SIVINCETUTTO)

    fun setDisableAccredit(value: Boolean) {
        disableAccredit = value
    }

    fun setCloseOnDelegatedEvents(value: Boolean) {
        closeOnDelegatedEvents = value
    }

    fun setCompanyName(name: String) {
        companyName = name
    }

    /**
     * Replaces the whole list rather than appending to it. Passing an empty list sends every game
     * to EDS.
     */
    fun setLotteryApiGames(games: List<VerifyTicketGameType>) {
        lotteryApiGamesList.run {
            clear()
            addAll(games)
        }
    }

    /**
     * Builds the game-code controller first, then wraps it when a Winbox code is present. For
     * example, winboxCode "ABC" gives Winbox step then game-code step, while null or "" gives only
     * the game-code step. The game-code controller still receives the winboxCode in both cases.
     */
    private fun createSuperEnalottoController(
        serviceType: VerifyTicketForSuperEnalotto,
        env: VerifyTicketEnv,
        userAgent: VerifyTicketUserAgent,
        uuid: String,
        account: VerifyTicketAccount?,
        options: VerifyTicketOptions?
    ): AbstractActivityController {
        val controller = GameCodeActivityController(
            ticketCode = serviceType.ticketCode,
            winboxCode = serviceType.winboxCode,
            gameType = serviceType.gameType,
            env,
            userAgent,
            uuid = uuid,
            disableAccredit = disableAccredit,
            closeOnDelegatedEvents = closeOnDelegatedEvents,
            account = account,
            options = options
        )
        serviceType.winboxCode?.let {
            // An empty string is treated like null, so no Winbox step is added.
            if (it.length > 0) {
                return WinboxActivityController(
                    winboxCode = serviceType.winboxCode,
                    gameType = serviceType.gameType,
                    env,
                    userAgent,
                    uuid = uuid,
                    disableAccredit = disableAccredit,
                    closeOnDelegatedEvents = closeOnDelegatedEvents,
                    account = account,
                    options = options,
                    nextStep = controller
                )
            }
        }
        return controller
    }

    private fun createGameCodeContestYearController(
        serviceType: VerifyTicketForGameWithYearAndContestNumber,
        env: VerifyTicketEnv,
        userAgent: VerifyTicketUserAgent,
        uuid: String,
        account: VerifyTicketAccount?,
        options: VerifyTicketOptions?
    ): GameCodeContestYearActivityController {
        // With the default list, a SIVINCETUTTO ticket is sent with NPL and any other game with
        // EDS.
        val serviceApiType: VerifyTicketApiServiceType =
            if (lotteryApiGamesList.contains(serviceType.gameType)) {
                VerifyTicketApiServiceType.NPL
            } else {
                VerifyTicketApiServiceType.EDS
            }

        return GameCodeContestYearActivityController(
            serviceType.ticketCode,
            serviceType.year,
            serviceType.contestNumber,
            serviceType.gameType,
            env,
            userAgent,
            uuid = uuid,
            disableAccredit = disableAccredit,
            closeOnDelegatedEvents = closeOnDelegatedEvents,
            apiType = serviceApiType,
            account = account,
            options = options
        )
    }

    private fun createWinboxController(
        serviceType: ActivateWinbox,
        env: VerifyTicketEnv,
        userAgent: VerifyTicketUserAgent,
        uuid: String,
        account: VerifyTicketAccount?,
        options: VerifyTicketOptions?
    ): WinboxActivityController {
        return WinboxActivityController(
            serviceType.winboxCode,
            serviceType.gameType,
            env,
            userAgent,
            uuid = uuid,
            disableAccredit = disableAccredit,
            closeOnDelegatedEvents = closeOnDelegatedEvents,
            account = account,
            options = options
        )
    }

    /**
     * Requires setCompanyName to have been called first. The account and options are forwarded
     * unchanged to every controller built for this run.
     */
    fun start(
        context: Context,
        serviceType: VerifyTicketServiceType,
        env: VerifyTicketEnv,
        listener: VerifyTicketListener,
        account: VerifyTicketAccount? = null,
        options: VerifyTicketOptions? = null
    ) {
        // Replaced on every call, including the nested start made after a URL is decoded.
        this.listener = listener

        if (companyName == null) {
            // Nothing is built or loaded in this case, but the listener has already been replaced.
            throw IllegalArgumentException("company name cannot be null")
        }

        // Built again on each start. operativeSystem is "Android " followed by the device release
        // string.
        val userAgent = VerifyTicketUserAgent(
            companyName = companyName.toString(),
            environment = env.name,
            numVersionKit = "2.4.0-rc.2",
            buildNumberKit = "0000",
            operativeSystem = "Android " + Build.VERSION.RELEASE
        )

        // The ANDROID_ID value is passed to every controller as uuid.
        val androidId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        val controller: AbstractActivityController = when (serviceType) {
            is ActivateWinbox -> {
                createWinboxController(serviceType, env, userAgent, androidId, account, options)
            }
            is VerifyTicketForGameWithYearAndContestNumber -> {
                createGameCodeContestYearController(
                    serviceType,
                    env,
                    userAgent,
                    androidId,
                    account,
                    options
                )
            }
            is VerifyTicketForSuperEnalotto -> {
                createSuperEnalottoController(
                    serviceType,
                    env,
                    userAgent,
                    androidId,
                    account,
                    options
                )
            }
            is VerifyTicketByUrl -> {
                // This branch builds no controller itself. On success it re-enters start with the
                // decoded service type, which then takes one of the branches above. On failure the
                // error goes to the listener as a verify error.
                VerifyTicketQrCode.decodeUrl(
                    service = serviceType,
                    success = { subServiceType ->
                        start(
                            context,
                            subServiceType,
                            env,
                            listener,
                            account,
                            options
                        )
                    },
                    fail = { subError ->
                        performDidReceiveVerifyError(subError)
                    }
                )
                // Skips the assignment and load below, so the controller from any earlier run
                // stays current until the nested start replaces it.
                return
            }
        }

        // Only the head of the chain is loaded here. Later steps are reached through
        // performNextStep.
        this.controller = controller
        this.controller?.load(context)
    }

    /**
     * Returns false once the chain is exhausted. controller is then null, so later refresh,
     * accredit and login calls do nothing.
     */
    private fun setNextStep(): Boolean {
        controller = controller?.nextStep
        return controller != null
    }

    /**
     * At the end of the chain the listener is told the flow is dismissed. Otherwise the next
     * controller is loaded with the given context.
     */
    internal fun performNextStep(context: Context) {
        if (!setNextStep()) {
            performDidReceiveDismiss()
            return
        }
        controller?.load(context)
    }

    /**
     * Used when a screen is already showing. At the end of the chain that screen is closed.
     * Otherwise the same screen is refreshed by the new controller instead of a new load.
     */
    internal fun performNextStep(activityControllerHandlers: ActivityControllerHandlers) {
        if (!setNextStep()) {
            activityControllerHandlers.close()
            return
        }
        controller?.refresh(activityControllerHandlers)
    }

    internal fun performRefresh(activityControllerHandlers: ActivityControllerHandlers) {
        controller?.refresh(activityControllerHandlers)
    }

    /**
     * Acts only when the current controller implements Accreditable. Otherwise accreditHandler is
     * never called.
     */
    internal fun performAccredit(winboxCode: String, accreditHandler: (AccreditResult) -> Unit) {
        (controller as? AbstractActivityController.Accreditable)?.accredit(winboxCode, accreditHandler)
    }

    internal fun performDidReceiveRenameFavourite() {
        listener?.didReceiveRenameFavourite()
    }

    internal fun performDidReceiveSaveFavourite(jsonParams: String) {
        listener?.didReceiveSaveFavourite(jsonParams)
    }

    internal fun performDidReceiveDismiss() {
        listener?.didReceiveDismiss()
    }

    /**
     * The callback given to the listener sends the login result to whichever controller is current
     * when it runs, not necessarily the one that asked for login.
     */
    internal fun performDidReceivePresentLogin() {
        listener?.didReceivePresentLogin { context, loginResult ->
            controller?.loggedIn(context, loginResult)
        }
    }

    internal fun performDidReceiveVerifyError(error: VerifyTicketError) {
        listener?.didReceiveVerifyError(error)
    }

    internal fun performDidReceiveOpenUrl(url: String) {
        listener?.didReceiveOpenUrl(url)
    }

    internal fun performDidReceivePromo(type: String) {
        listener?.didReceivePromo(type)
    }

    /**
     * The continuation lets the host move the chain forward after a Winbox failure. For example,
     * after a Winbox error it can continue to the game-code step that
     * createSuperEnalottoController chained behind it, or dismiss if there is none.
     */
    internal fun performDidReceiveWinboxError(error: WinboxError) {
        listener?.didReceiveWinboxError(error) { context ->
            performNextStep(context)
        }
    }

    internal fun performDidReceiveVerifyTicketResponse(ticketVerificationResult: TicketVerificationResult) {
        listener?.didReceiveVerifyTicketResponse(ticketVerificationResult)
    }

    /**
     * Keeps the configuration in memory only, so it is lost when the process ends. configuration
     * is null until saveConfiguration runs, and each save replaces the previous bundle.
     */
    object Store {
        private var memoryConfigurationBundle: ConfigurationBundle? = null

        fun saveConfiguration(conf: ConfigurationBundle) {
            memoryConfigurationBundle = conf
        }

        val configuration: ConfigurationBundle?
            get() = memoryConfigurationBundle
    }
}
