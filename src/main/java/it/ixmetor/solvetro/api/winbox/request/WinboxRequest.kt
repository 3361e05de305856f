/*
 * Serializable request with mutable sign and winBoxCode strings, both required when decoding.
 */
package it.ixmetor.solvetro.api.winbox.request

import kotlinx.serialization.Serializable

@Serializable
data class WinboxRequest(
    var sign: String,
    var winBoxCode: String
){
    companion object {}
}
