/*
 * Holds a verification's winnings breakdown for kotlinx.serialization; vincite, totaleOrdinaria
 * and importoTotaleVincita have no defaults, so input must include them.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class DettaglioVincite(
    val vincite: List<Vincite>?,
    val totaleOrdinaria: Long,
    val totalePuntiLordo: Long? = null,
    val totaleIstantaneaLordo: Long? = null,
    val importoTotaleVincita: Long,
    val fasciaVincita: String? = null
)
