/*
 * Serializable prize entry; prize is a required Long, while typeDescription and payout may be
 * null.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class Prize(
        val typeCode: String,
        val typeDescription: String?,
        val amount: Int,
        val prize: Long,
        val payout: Long?
)
