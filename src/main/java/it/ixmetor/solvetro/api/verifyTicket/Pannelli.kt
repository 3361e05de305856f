/*
 * Serializable panel holding a panel type, its marking strings and nullable special-number
 * strings.
 */
package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

@Serializable
data class Pannelli(
    val tipoPannello: TipoPannello,
    val marcature: List<String>,
    val specialNumbers: List<String>?,
)
