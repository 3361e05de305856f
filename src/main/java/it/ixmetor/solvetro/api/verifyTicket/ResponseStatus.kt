/*
 * Serializable status with required code and message; descr becomes null when absent.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class ResponseStatus(
    val code: String,
    val descr: String? = null,
    val message: String
)
