/*
 * Holds a promotion's id, name and description for kotlinx serialization; any of the three may be
 * null.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class Promotion(
    val id: String?,
    val name: String?,
    val description: String?,
)
