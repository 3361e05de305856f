/*
 * Reads launch parameters from an Android Bundle under the companion's fixed keys and fills in a
 * default whenever a key is absent. Each getter reads on its own, so callers may use them in any
 * order.
 */
package it.ixmetor.solvetro.common

import android.os.Bundle

internal class BundleWrapper(private val bundle: Bundle) {
    /**
     * Only the exact string "winbox" yields WINBOX; a missing key, null or any other string falls
     * back to TICKET.
     */
    fun resourceBundleFromBundle() = when (bundle.getString(RESOURCE_BUNDLE)) {
        ResourceBundle.WINBOX.rawValue -> ResourceBundle.WINBOX
        else -> ResourceBundle.TICKET
    }

    /**
     * A missing amount reads as 0, and a missing flag below reads as false.
     */
    fun amountFromBundle() = bundle.getInt(AMOUNT, 0)

    fun disableAccreditFromBundle() = bundle.getBoolean(DISABLE_ACCREDIT, false)

    fun jsonParamsFromBundle(): String = bundle.getString(JSON_PARAMS, "")

    /**
     * A missing env, base URL or pages base URL takes the TEST environment's value, so an empty
     * Bundle points at TEST.
     */
    fun getEnvRawValueFromBundle(): String = bundle.getString(ENV, VerifyTicketEnv.TEST.rawValue)

    fun getGameValueFromBundle(): String = bundle.getString(GAME, "")

    fun baseUrlFromBundle(): String = bundle.getString(BASE_URL, VerifyTicketEnv.TEST.baseUrl)

    fun pagesBaseUrlFromBundle(): String = bundle.getString(PAGES_BASE_URL, VerifyTicketEnv.TEST.pagesBaseUrl)

    fun closeOnDelegatedEventsFromBundle(): Boolean = bundle.getBoolean(CLOSE_ON_DELEGATED_EVENTS, false)

    companion object {
        const val RESOURCE_BUNDLE = "resourceBundle"
        const val AMOUNT = "amount"
        const val DISABLE_ACCREDIT = "disableAccredit"
        const val JSON_PARAMS = "jsonParams"
        const val ENV = "env"
        const val GAME = "game"
        const val BASE_URL = "baseUrl"
        const val PAGES_BASE_URL = "pagesBaseUrl"
        const val CLOSE_ON_DELEGATED_EVENTS = "closeOnDelegatedEvents"
    }
}
