package it.ixmetor.solvetro.api.verifyTicket

import kotlinx.serialization.Serializable

/**
 * DTO attributo
 *
 */
@Serializable
data class Attribute(
    val id: String,
    val descr: String,
    val value: String,
)
