/*
 * Holds one sales point, decoded by kotlinx.serialization.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

/**
 * Only tipoPvd may be absent from the input; it then becomes null.
 */
@Serializable
data class PuntoVendita(
    val codicePvd: String,
    val tipoPvd: String? = null,
    val denominazione: String,
    val comune: String,
    val indirizzo: String,
    val provincia: String
)
