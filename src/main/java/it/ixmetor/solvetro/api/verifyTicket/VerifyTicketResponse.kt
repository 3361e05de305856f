/*
 * Models one decoded ticket-check reply as a serializable data class of nullable numbers, strings,
 * flags, nested objects and lists.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so with default Json settings every key must appear in the
 * input, though its value may be null; a missing key makes decoding throw.
 */
@Serializable
data class VerifyTicketResponse(
    val codiceGiocata: String?,
    val concorso: Concorso?,
    val dataEstrazione: Long?,
    val dataEffettuazione: Long?,
    val esito: Esito?,
    val dettaglioVincite: DettaglioVincite?,
    val puntoVendita: PuntoVendita?,
    val tipoGiocata: TipoGiocata?,
    val tipoStatoRicevuta: TipoStatoRicevuta?,
    val sistemaBacheca: SistemaBacheca?,
    val combinazioneVincente: List<CombinazioneVincente>?,
    val pannelli: List<Pannelli>?,
    val numeroCombinazioni: NumeroCombinazioni?,
    val costoGiocata: Long?,
    val versioneGioco: String?,
    val promozione: Promozione?,
    val attributes: List<Attribute>?,
    val partecipaWinbox: Boolean?,
    val winboxAbilitato: Boolean?,
    val responseStatus: ResponseStatus?,
)
