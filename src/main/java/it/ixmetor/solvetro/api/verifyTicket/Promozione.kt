/*
 * Holds one promotion decoded by kotlinx.serialization, with the ticket and event codes it covers.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class Promozione(
    val id: String,
    val name: String,
    val description: String,
    val ticketCodes: List<String>,
    val ticketCodesSize: String,
    val eventCodes: List<String>
)
