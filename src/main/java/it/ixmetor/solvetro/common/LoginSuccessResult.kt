/*
 * Successful login outcome, holding the VerifyTicketAccount it produced.
 */
package it.ixmetor.solvetro.common

import it.ixmetor.solvetro.model.VerifyTicketAccount

internal data class LoginSuccessResult(
    val account: VerifyTicketAccount
) : LoginResult()
