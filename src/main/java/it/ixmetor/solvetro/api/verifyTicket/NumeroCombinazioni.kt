/*
 * Serializable combination counts as strings; speciali may be omitted and then defaults to null.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class NumeroCombinazioni(
    val ordinarie: String,
    val speciali:  String? = null,
    val descrizione: String
)
