/*
 * Wraps one Long code in a kotlinx-serializable value with no description field.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class TipoStatoRicevuta(val codice: Long)
