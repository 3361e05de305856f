package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

/**
 * DTO combinazioni vincenti
 *
 */
@Serializable
data class CombinazioneVincente(
    val codice: Long,
    val numero: String,
    val descrizione: String,
)
