/*
 * Serializable played ticket; type and combinations may be null, while pans is required.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class TicketPlayed(
    val saleDateTime: String,
    val type: TicketType?,
    val price: Double,
    val combinations: List<Combination>?,
    val pans: List<PanDetail>
)
