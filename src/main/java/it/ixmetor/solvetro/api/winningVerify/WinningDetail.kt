/*
 * Serializable record for one winning entry with its code, count, price and nullable description.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class WinningDetail(
    val code: String,
    val description: String?,
    val count: Int,
    val price: Long
)
