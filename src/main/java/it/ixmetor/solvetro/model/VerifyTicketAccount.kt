/*
 * Holds mutable account credentials, serializable with kotlinx.serialization, plus an empty
 * companion.
 */
package it.ixmetor.solvetro.model

import kotlinx.serialization.Serializable

@Serializable
data class VerifyTicketAccount(
    var accountCode: String,
    var channel: String,
    var pvd: String,
    var token: String,
) {
    companion object
}
