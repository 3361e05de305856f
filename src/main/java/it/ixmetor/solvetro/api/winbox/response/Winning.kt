/*
 * Serializable record of one winning's type, amount and count, each defaulting to null.
 */
package it.ixmetor.solvetro.api.winbox.response

import kotlinx.serialization.Serializable

@Serializable
data class Winning(var type: String? = null,
                   var amount: Int? = null,
                   var count: Int? = null
)
