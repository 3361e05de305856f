/*
 * Serializable ticket type: a required integer id plus a nullable descr string.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class TicketType(
    val id: Int,
    val descr: String?
)
