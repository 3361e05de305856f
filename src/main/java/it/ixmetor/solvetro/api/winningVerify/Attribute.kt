package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

/**
 * A name/value pair; value may be null.
 */
@Serializable
data class Attribute(
    val name: String,
    val value: String?
)
