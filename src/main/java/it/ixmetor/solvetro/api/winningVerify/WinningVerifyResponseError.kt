/*
 * Serializable error body with status, code, message, timestamp and request id, all required since
 * none has defaults.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class WinningVerifyResponseError(
    val status: Int,
    val code: String,
    val message: String,
    val timestamp: String,
    val requestId: String
)
