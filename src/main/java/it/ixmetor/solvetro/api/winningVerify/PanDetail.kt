/*
 * Serializable pairing of required Serie entries with an Attribute list that may be null.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

@Serializable
data class PanDetail(
        val series: List<Serie>,
        val option: List<Attribute>?
)
