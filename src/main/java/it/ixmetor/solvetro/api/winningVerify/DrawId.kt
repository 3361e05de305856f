/*
 * Serializable key naming a draw by game, number and year.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class DrawId(
    val game: Int,
    val number: Int,
    val year: Int
)
