/*
 * Wraps a failed payload of type T, and each subclass derives a readable message from its own
 * payload.
 */
package it.ixmetor.solvetro.model

import it.ixmetor.solvetro.api.verifyTicket.VerifyTicketResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponseError

abstract class ErrorResponse<T>(val response: T) {

    class EDS(response: VerifyTicketResponse) : ErrorResponse<VerifyTicketResponse>(response) {
        /**
         * The message falls back in order: status message, then the outcome description, then
         * fixed text. For example, a null status with descrizioneEsito "X" gives "ESITO: X".
         */
        override val message: String = response.responseStatus?.message
            ?: response.esito?.descrizioneEsito?.let { "ESITO: $it" }
            ?: "Ticket verify fail"
    }

    class NPL(response: WinningVerifyResponse) :
        ErrorResponse<WinningVerifyResponse>(response) {
        override val message: String = "Draw Status: ${response.ticket.draw.status}"
    }

    class NPLError(response: WinningVerifyResponseError) :
        ErrorResponse<WinningVerifyResponseError>(response) {
        override val message: String = "Draw Status: ${response.message}"
    }

    /**
     * This subclass carries no payload. A fresh Any() fills the response slot, and the caller
     * supplies the code and message.
     */
    class ShortUrlServiceError(val code: Int, override val message: String) :
        ErrorResponse<Any>(Any())

    abstract val message: String

}
