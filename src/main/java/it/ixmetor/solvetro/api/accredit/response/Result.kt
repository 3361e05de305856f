/*
 * Serializable status made of a numeric code and a description, both required when decoding.
 */
package it.ixmetor.solvetro.api.accredit.response

import kotlinx.serialization.Serializable

@Serializable
data class Result(
    val code: Int,
    val description: String
)
