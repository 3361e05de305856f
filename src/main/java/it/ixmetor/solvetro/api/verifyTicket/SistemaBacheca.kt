/*
 * Serializable record of two Long totals, costoTotale and vincitaTotale, plus two Strings; every
 * field is required.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class SistemaBacheca(
    val costoTotale: Long,
    val cedoleTotali: String,
    val progressivoCedola: String,
    val vincitaTotale: Long
)
