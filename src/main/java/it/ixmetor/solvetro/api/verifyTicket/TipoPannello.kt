/*
 * Same shape as TipoGiocata: a Long code with a description, kotlinx-serializable.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class TipoPannello(val codiceTipoPannello: Long,
                        val descrizione: String)
