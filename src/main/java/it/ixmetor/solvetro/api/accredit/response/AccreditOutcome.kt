/*
 * Serializable outcome holding a Result and tipoPagamento; both default to null when absent from
 * decoded input.
 */
package it.ixmetor.solvetro.api.accredit.response

import kotlinx.serialization.Serializable

@Serializable
data class AccreditOutcome(
    val result: Result? = null,
    val tipoPagamento : String? = null
)
