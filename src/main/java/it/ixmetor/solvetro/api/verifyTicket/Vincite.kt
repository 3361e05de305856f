/*
 * Serializable data class of four strings plus a Long total, converted by its generated kotlinx
 * serializer.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class Vincite(
    val numero: String,
    val codiceCategoria: String,
    val tipoVincita: String,
    val descrizione: String,
    val totaleVincita: Long
) {
    companion object {}
}
