package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

/**
 * DTO concorso
 *
 */
@Serializable
data class Concorso(
    val numero: String,
    val anno: String,
)
