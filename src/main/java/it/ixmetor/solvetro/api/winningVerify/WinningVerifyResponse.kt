/*
 * Serializable response holding ticket details and played data, with nullable point-of-sale and
 * attribute lists.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class WinningVerifyResponse(
    val ticket: TicketDetail,
    val played: TicketPlayed,
    val pointOfSale: List<Attribute>?,
    val attributes: List<Attribute>?
)
