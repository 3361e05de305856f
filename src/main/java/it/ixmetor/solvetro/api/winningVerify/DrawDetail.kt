/*
 * Serializable record of one draw: its DrawId key, date, status and four nullable detail lists.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class DrawDetail(
    val drawId: DrawId,
    val drawDate: String,
    val status: Int,
    val winningNumbers: List<Serie>?,
    val prizes: List<Prize>?,
    val promotions: List<Promotion>?,
    val attributes: List<Attribute>?
)
