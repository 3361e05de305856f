/*
 * Carries one ticket's verification result as a kotlinx-serializable value: serial number and draw
 * are required, while the other fields may be null.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

/**
 * No property has a default, so default kotlinx decoding requires every key, even the ones that
 * accept null.
 */
@Serializable
data class TicketDetail(
    val serialNumber: String,
    val winningCategories: List<WinningCategory>?,
    val draw: DrawDetail,
    val promotions: List<Promotion>?,
    val syndicatePlay: SyndicatePlayDetail?,
    val attributes: List<Attribute>?
)
