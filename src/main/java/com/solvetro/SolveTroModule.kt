/*
 * Bridges a native ticket-verification SDK into React Native. JavaScript calls the @ReactMethod
 * entry points, which parse the env and game-type strings and the optional account and options
 * maps, then start the SDK with this module as its listener. Each promise resolves as soon as the
 * SDK has been started, not when verification ends; outcomes arrive later as listener callbacks,
 * which are turned into WritableMaps and emitted as device events. Two callbacks hand over
 * continuation lambdas, and the module keeps them until JavaScript completes or aborts them; every
 * start clears both.
 */
package com.solvetro

import android.content.Context

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson

import it.ixmetor.solvetro.SolveTro
import it.ixmetor.solvetro.common.ActivateWinbox
import it.ixmetor.solvetro.common.LoginFailureResult
import it.ixmetor.solvetro.common.LoginResult
import it.ixmetor.solvetro.common.LoginSuccessResult
import it.ixmetor.solvetro.common.TicketVerificationResult
import it.ixmetor.solvetro.common.VerifyTicketByUrl
import it.ixmetor.solvetro.common.VerifyTicketEnv
import it.ixmetor.solvetro.common.VerifyTicketForGameWithYearAndContestNumber
import it.ixmetor.solvetro.common.VerifyTicketForSuperEnalotto
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.common.VerifyTicketListener
import it.ixmetor.solvetro.common.VerifyTicketOptions
import it.ixmetor.solvetro.common.VerifyTicketServiceType
import it.ixmetor.solvetro.model.ErrorResponse
import it.ixmetor.solvetro.model.VerifyTicketAccount
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.model.WinboxError

/**
 * Registered under MODULE_NAME. It also implements VerifyTicketListener, so the SDK calls back
 * into this same instance, and that is where the stored continuations and emitted events come
 * from.
 */
class SolveTroModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), VerifyTicketListener {

  /**
   * React Native exposes the module to JavaScript under this name.
   */
  override fun getName(): String {
    return MODULE_NAME
  }

  /**
   * Only the env string is checked here; the winbox code is passed through unchecked. A null
   * account map, or one missing any of its four strings, starts the SDK with no account.
   */
  @ReactMethod
  fun activateWinbox(
    winboxCode: String,
    envString: String,
    accountReadableMap: ReadableMap?,
    promise: Promise
  ) {
    val env = VerifyTicketEnv.from(envString)
    val winbox = ActivateWinbox(winboxCode)

    val account = VerifyTicketAccount.convertAccountFromReadableMap(accountReadableMap)

    if (env != null) {
      start(serviceType = winbox, env = env, account = account)
      promise.resolve(true)
    } else {
      promise.reject(Exception("ENV value is not valid: '$envString'"))
    }
  }

  /**
   * The winbox code may be null and goes straight into the service type. Resolving true only means
   * the SDK was started; the result or error comes through events.
   */
  @ReactMethod
  fun verifyTicketForSuperEnalotto(
    ticketCode: String,
    winboxCode: String?,
    envString: String,
    accountReadableMap: ReadableMap?,
    optionsReadableMap: ReadableMap?,
    promise: Promise
  ) {
    val env = VerifyTicketEnv.from(envString)
    val enalotto = VerifyTicketForSuperEnalotto(ticketCode, winboxCode)

    val account = VerifyTicketAccount.convertAccountFromReadableMap(accountReadableMap)
    val options = VerifyTicketOptions.convertOptionsFromReadableMap(optionsReadableMap)

    if (env != null) {
      start(serviceType = enalotto, env = env, account = account, options = options)
      promise.resolve(true)
    } else {
      promise.reject(Exception("ENV value is not valid: '$envString'"))
    }
  }

  /**
   * Both env and game type must parse, or nothing starts. The rejection message quotes both raw
   * strings, e.g. env:'x'; gameType:'y'. Year and contest number are passed on as strings,
   * unparsed.
   */
  @ReactMethod
  fun verifyTicketForGameWithYearAndContestNumber(
    ticketCode: String, year: String, contestNumber: String,
    gameTypeString: String, envString: String,
    accountReadableMap: ReadableMap?,
    optionsReadableMap: ReadableMap?,
    promise: Promise
  ) {
    val env = VerifyTicketEnv.from(envString)
    val type = VerifyTicketGameType.from(gameTypeString)

    val account = VerifyTicketAccount.convertAccountFromReadableMap(accountReadableMap)
    val options = VerifyTicketOptions.convertOptionsFromReadableMap(optionsReadableMap)

    if (env != null && type != null) {
      start(
        serviceType = VerifyTicketForGameWithYearAndContestNumber(ticketCode, year, contestNumber, type),
        env = env,
        account = account,
        options = options
      )
      promise.resolve(true)
    } else {
      promise.reject(Exception("ENV or GameType value is not valid. env:'$envString'; gameType:'$gameTypeString'"))
    }
  }

  /**
   * Same checks as the year/contest variant; the URL is passed on without validation.
   */
  @ReactMethod
  fun verifyTicketByUrl(
    url: String, gameTypeString: String, envString: String,
    accountReadableMap: ReadableMap?,
    optionsReadableMap: ReadableMap?,
    promise: Promise
  ) {
    val env = VerifyTicketEnv.from(envString)
    val type = VerifyTicketGameType.from(gameTypeString)

    val account = VerifyTicketAccount.convertAccountFromReadableMap(accountReadableMap)
    val options = VerifyTicketOptions.convertOptionsFromReadableMap(optionsReadableMap)

    if (env != null && type != null) {
      start(serviceType = VerifyTicketByUrl(url, type), env = env, account = account, options = options)
      promise.resolve(true)
    } else {
      promise.reject(Exception("ENV or GameType value is not valid. env:'$envString'; gameType:'$gameTypeString'"))
    }
  }

  /**
   * Clears both pending continuations before starting, so a completeLogin or completeWinboxError
   * left over from an earlier session cannot reach a handler that belongs to a previous run. The
   * company name is set again before every start.
   */
  private fun start(
    serviceType: VerifyTicketServiceType, env: VerifyTicketEnv,
    account: VerifyTicketAccount? = null, options: VerifyTicketOptions? = null
  ) {
    loginResultHandler = null
    winboxErrorCompletion = null

    SolveTro.setCompanyName(name = "Acme")
    SolveTro.start(
      context = reactApplicationContext,
      serviceType = serviceType,
      env = env,
      listener = this,
      account = account,
      options = options
    )
  }

  /**
   * A null config does nothing. Each key is applied only when present, so absent keys leave the
   * SDK's current setting as it is.
   */
  @ReactMethod
  fun setConfiguration(config: ReadableMap?) {
    if (config != null) {
      if (config.hasKey("disableAccredit")) {
        SolveTro.setDisableAccredit(config.getBoolean("disableAccredit"))
      }
      if (config.hasKey("closeOnDelegatedEvents")) {
        SolveTro.setCloseOnDelegatedEvents(config.getBoolean("closeOnDelegatedEvents"))
      }
      // Unrecognised game strings are dropped by mapNotNull, so ["a", "unknown"] sets only the
      // types that parse. Every element must be a string, because the cast throws otherwise.
      if (config.hasKey("nplGamesList")) {
        config.getArray("nplGamesList")?.toArrayList()?.let { list ->
          val gameList = list.mapNotNull { string ->
            VerifyTicketGameType.from(rawValue = string as String)
          }
          SolveTro.setLotteryApiGames(gameList)
        }
      }
    }
  }

  /**
   * A null conversion, meaning no map or any of the four fields missing, reports
   * LoginFailureResult instead of success. The handler is cleared after one call, so a second
   * completeLogin does nothing.
   */
  @ReactMethod
  fun completeLogin(account: ReadableMap?) {
    val acc = VerifyTicketAccount.convertAccountFromReadableMap(account)
    loginResultHandler?.invoke(
      reactApplicationContext,
      if (acc != null) LoginSuccessResult(account = acc) else LoginFailureResult
    )
    loginResultHandler = null
  }

  /**
   * Drops the handler without invoking it, so the SDK never receives a login result for this
   * request.
   */
  @ReactMethod
  fun abortLogin() {
    loginResultHandler = null
  }

  /**
   * Runs the SDK's continuation at most once. If none is stored, or the SDK passed null, this does
   * nothing.
   */
  @ReactMethod
  fun completeWinboxError() {
    winboxErrorCompletion?.invoke(reactApplicationContext)
    winboxErrorCompletion = null
  }

  /**
   * Discards the continuation without running it.
   */
  @ReactMethod
  fun abortWinboxError() {
    winboxErrorCompletion = null
  }

  /**
   * Set by didReceivePresentLogin and didReceiveWinboxError. Cleared by start and by the complete
   * and abort methods, so each holds at most the latest pending request.
   */
  private var loginResultHandler: ((Context, LoginResult) -> Unit)? = null
  private var winboxErrorCompletion: ((Context) -> Unit)? = null

  /**
   * The event name is the enum's string value; JavaScript subscribes through the device event
   * emitter under that name.
   */
  private fun sendEvent(event: VerifyTicketEvent, params: WritableMap) {
    reactApplicationContext.getJSModule(ReactContext.RCTDeviceEventEmitter::class.java)
      .emit(event.value, params)
  }

  /**
   * Stores the completion, replacing any earlier one that was not completed. The name is the
   * runtime class's simple name and the code is sent as a string.
   */
  override fun didReceiveWinboxError(
    error: WinboxError,
    winboxErrorCompletion: ((Context) -> Unit)?
  ) {
    this.winboxErrorCompletion = winboxErrorCompletion
    val params = Arguments.createMap().apply {
      putString("message", error.message)
      putString("code", error.code.toString())
      putString("name", error::class.simpleName)
    }
    sendEvent(VerifyTicketEvent.ON_RECEIVE_WINBOX_ERROR, params)
  }

  /**
   * Each subtype gets a fixed code sent as a string, e.g. TicketExpired gives code "21" with name
   * "TicketExpired". ErrorWithResponse gets no code or name, only message and response fields.
   */
  override fun didReceiveVerifyError(error: VerifyTicketError) {
    val params = Arguments.createMap().apply {
      putString("message", error.message)
    }
    when(error) {
      is VerifyTicketError.Exception -> {
        params.putString("code", "500")
        params.putString("name", "Exception")
      }
      is VerifyTicketError.InvalidTicket -> {
        params.putString("code", "10")
        params.putString("name", "InvalidTicket")
      }
      is VerifyTicketError.TicketGenericError -> {
        params.putString("code","20")
        params.putString("name","TicketGenericError")
        // mapResponse overwrites the message set above with the response's own message.
        params.mapResponse(error.resp)
      }
      is VerifyTicketError.TicketExpired -> {
        params.putString("code","21")
        params.putString("name","TicketExpired")
        params.mapResponse(error.resp)
      }
      is VerifyTicketError.TicketUnderCounting -> {
        params.putString("code","22")
        params.putString("name","TicketUnderCounting")
        params.mapResponse(error.resp)
      }
      is VerifyTicketError.QrCodeError -> {
        params.putString("code","30")
        params.putString("name","QrCodeError")
      }
      is VerifyTicketError.ErrorWithResponse -> params.mapResponse(error.resp)
    }
    // This enum entry's event name is "onReceiveVerifyTicketError", so JavaScript must listen
    // under that name.
    sendEvent(VerifyTicketEvent.ON_RECEIVE_VERIFY_TICKET, params)
  }

  // Adds the error message and the serialized service response, tagged with its kind
  private fun WritableMap.mapResponse(resp: ErrorResponse<*>) {
    putString("message", resp.message)
    // The response is sent as a JSON string, not a nested map, so JavaScript must parse it.
    // responseType tells it which shape to expect.
    when (resp) {
      is ErrorResponse.EDS -> {
        putString("responseType", "VerifyTicketResponse")
        putString("response", Gson().toJson(resp.response))
      }
      is ErrorResponse.NPL -> {
        putString("responseType", "WinningVerifyResponse")
        putString("response", Gson().toJson(resp.response))
      }
      is ErrorResponse.NPLError -> {
        putString("responseType", "WinningVerifyResponseError")
        putString("response", Gson().toJson(resp.response))
      }
      is ErrorResponse.ShortUrlServiceError -> {
        putString("responseType", "ShortUrlServiceError")
        putString("response", Gson().toJson(resp.response))
      }
    }
  }

  /**
   * The JSON string is forwarded unchanged.
   */
  override fun didReceiveSaveFavourite(json: String) {
    val params = Arguments.createMap().apply {
      putString("json", json)
    }
    sendEvent(VerifyTicketEvent.ON_RECEIVE_SAVE_FAVOURITE, params)
  }

  override fun didReceiveRenameFavourite() {
    sendEvent(VerifyTicketEvent.ON_RECEIVE_RENAME_FAVOURITE, Arguments.createMap())
  }

  /**
   * Replaces any earlier handler that has not been completed, so only the newest login request can
   * be answered.
   */
  override fun didReceivePresentLogin(loginResultHandler: (Context, LoginResult) -> Unit) {
    this.loginResultHandler = loginResultHandler
    sendEvent(VerifyTicketEvent.ON_RECEIVE_PRESENT_LOGIN, Arguments.createMap())
  }

  override fun didReceiveDismiss() {
    sendEvent(VerifyTicketEvent.ON_RECEIVE_DISMISS, Arguments.createMap())
  }

  override fun didReceiveOpenUrl(url: String) {
    val params = Arguments.createMap().apply {
      putString("url", url)
    }
    sendEvent(VerifyTicketEvent.ON_RECEIVE_OPEN_URL, params)
  }

  override fun didReceivePromo(promo: String) {
    val params = Arguments.createMap().apply {
      putString("type", promo)
    }
    sendEvent(VerifyTicketEvent.ON_RECEIVE_PROMO, params)
  }

  /**
   * A null result still emits the event, with response "{}", gameType "" and null serial, contest
   * and year.
   */
  override fun didReceiveVerifyTicketResponse(ticketResult: TicketVerificationResult?) {
    val gson = Gson()
    var gameType = ""
    var serial: String? = null
    var contest: String? = null
    var year: String? = null
    var resp = "{}"
    when(ticketResult) {
      is TicketVerificationResult.VerifyTicket -> {
        gameType = ticketResult.gameType.rawValue
        serial = ticketResult.serial
        contest = ticketResult.contest
        year = ticketResult.year
        // The response must serialise to a JSON object; asJsonObject throws for anything else,
        // including null.
        resp = gson.toJsonTree(ticketResult.response).asJsonObject.toString()
      }
      is TicketVerificationResult.WinningVerify -> {
        gameType = ticketResult.gameType.rawValue
        serial = ticketResult.serial
        contest = ticketResult.contest
        year = ticketResult.year
        resp = gson.toJsonTree(ticketResult.response).asJsonObject.toString()
      }
      null -> {}
    }
    // putString with a null value writes an explicit null field instead of leaving the key out.
    sendEvent(
      VerifyTicketEvent.ON_RECEIVE_TICKET_RESPONSE,
      Arguments.createMap().apply {
        putString("response", resp)
        putString("gameType", gameType)
        putString("serial", serial)
        putString("contest", contest)
        putString("year", year)
      }
    )
  }

  /**
   * Each value is the event name JavaScript listens for; the Kotlin constant names do not always
   * match it.
   */
  enum class VerifyTicketEvent(val value: String) {
    ON_RECEIVE_WINBOX_ERROR("onReceiveWinboxError"),
    ON_RECEIVE_PRESENT_LOGIN("onReceivePresentLogin"),
    ON_RECEIVE_VERIFY_TICKET("onReceiveVerifyTicketError"),
    ON_RECEIVE_SAVE_FAVOURITE("onReceiveSaveFavourite"),
    ON_RECEIVE_RENAME_FAVOURITE("onReceiveRenameFavourite"),
    ON_RECEIVE_DISMISS("onReceiveDismiss"),
    ON_RECEIVE_OPEN_URL("onReceiveOpenUrl"),
    ON_RECEIVE_PROMO("onReceivePromo"),
    ON_RECEIVE_TICKET_RESPONSE("onReceiveVerifyTicketResponse")
  }

  companion object {
    const val MODULE_NAME = "RNSolveTro"
  }
}

/**
 * Any null field among the four makes the whole account null, not a partial one. The inner return
 * leaves the function directly with that value.
 */
fun VerifyTicketAccount.Companion.convertAccountFromReadableMap(readableMap: ReadableMap?): VerifyTicketAccount? {
  return readableMap?.let {
    val accountCode = readableMap.getString("accountCode")
    val channel = readableMap.getString("channel")
    val pvd = readableMap.getString("pvd")
    val token = readableMap.getString("token")

    return if(accountCode != null && channel != null && pvd != null && token != null) {
      VerifyTicketAccount(accountCode, channel, pvd, token)
    } else {
      null
    }
  }
}

/**
 * Any non-null map yields options, even when simplePromo is absent or null.
 */
fun VerifyTicketOptions.Companion.convertOptionsFromReadableMap(readableMap: ReadableMap?): VerifyTicketOptions? {
  return readableMap?.let {
    val simplePromo = readableMap.getString("simplePromo")
    VerifyTicketOptions(simplePromo)
  }
}
