/*
 * Holds a numeric code and its text description as a kotlinx.serialization value.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class TipoGiocata(val codiceTipoGiocata: Long,
                       val descrizione: String)
