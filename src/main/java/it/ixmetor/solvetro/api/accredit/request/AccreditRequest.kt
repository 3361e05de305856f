/*
 * Serializable payload holding sign, winBoxCode and a VerifyTicketAccount; all three fields are
 * nullable and reassignable.
 */
package it.ixmetor.solvetro.api.accredit.request

import it.ixmetor.solvetro.model.VerifyTicketAccount
import kotlinx.serialization.Serializable

@Serializable
data class AccreditRequest(
    var sign: String?,
    var winBoxCode: String?,
    var account: VerifyTicketAccount?
)
