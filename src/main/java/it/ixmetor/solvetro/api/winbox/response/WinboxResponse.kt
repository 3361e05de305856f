/*
 * Serializable response: result is required, while draw, serialNumber, winningDetails and year
 * default to null.
 */
package it.ixmetor.solvetro.api.winbox.response

import kotlinx.serialization.Serializable

@Serializable
data class WinboxResponse(
    var draw: Int? = null,
    var result: Result,
    var serialNumber: String? = null,
    var winningDetails: WinningDetails? = null,
    var year: Int? = null
)
