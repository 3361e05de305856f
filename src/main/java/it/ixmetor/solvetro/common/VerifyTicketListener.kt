/*
 * Callbacks the host app implements to hear of login requests, dismissal, verification results and
 * errors, winbox errors, URLs to open, favourite actions and promos. The login and winbox-error
 * callbacks hand the host a function to call later with a Context.
 */
package it.ixmetor.solvetro.common

import android.content.Context
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.model.WinboxError

/**
 * Protocollo delegato per integrazione con l'host.
 */
interface VerifyTicketListener {
    fun didReceivePresentLogin(loginResultHandler: (Context, LoginResult) -> Unit)
    fun didReceiveDismiss()
    fun didReceiveVerifyTicketResponse(ticketResult: TicketVerificationResult?)
    fun didReceiveVerifyError(error: VerifyTicketError)
    fun didReceiveWinboxError(error: WinboxError, winboxErrorCompletion: ((Context) -> Unit)?)
    fun didReceiveOpenUrl(url: String)
    fun didReceiveSaveFavourite(ticket: String)
    fun didReceiveRenameFavourite()
    fun didReceivePromo(type: String)
}
