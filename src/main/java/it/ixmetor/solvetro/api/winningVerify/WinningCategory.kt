/*
 * Serializable record grouping winning details under a code, with nullable level and price totals.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class WinningCategory(
    val code: String,
    val details: List<WinningDetail>,
    val level: Long?,
    val totalPrice: Long?,
    val totalTaxPrice: Long?
)
