/*
 * Decoded verification outcome: a numeric code plus an optional description that defaults to null.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class Esito(
    val codiceTipoEsitoVerifica: Long,
    val descrizioneEsito: String? = null
)
