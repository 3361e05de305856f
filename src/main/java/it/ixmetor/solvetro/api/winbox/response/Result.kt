/*
 * Holds a numeric code and text description, serializable with kotlinx.serialization.
 */
package it.ixmetor.solvetro.api.winbox.response

import kotlinx.serialization.Serializable

@Serializable
data class Result(
    var code: Int,
    var description: String
)
