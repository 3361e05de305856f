/*
 * Serializable accredit reply: `result` is required, the codes default to null, and `esito`
 * defaults to an empty list when absent.
 */
package it.ixmetor.solvetro.api.accredit.response

import kotlinx.serialization.Serializable

@Serializable
internal data class AccreditResponse(
    val result: Result,
    val winBoxCode: String? = null,
    val serialNumber: String? = null,
    val esito: ArrayList<AccreditOutcome>? = arrayListOf()
)
