/*
 * Holds a serialized series: an integer id, a name, and a list of integers.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class Serie(
    val id: Int,
    val name: String,
    val numbers: List<Int>
)
