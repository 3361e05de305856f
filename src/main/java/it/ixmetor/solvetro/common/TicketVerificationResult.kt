/*
 * Wraps the outcome of a ticket check as one of two serializable variants, each pairing an API
 * response with the game type, serial, contest and year it belongs to.
 */
package it.ixmetor.solvetro.common

import it.ixmetor.solvetro.api.verifyTicket.VerifyTicketResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponse
import kotlinx.serialization.Serializable

public sealed class TicketVerificationResult {

    /**
     * Contest and year may be null in this variant.
     */
    @Serializable
    public data class VerifyTicket(
        public val response: VerifyTicketResponse,
        public val gameType: VerifyTicketGameType,
        public val serial: String,
        public val contest: String?,
        public val year: String?
    ) : TicketVerificationResult()

    /**
     * Contest and year are required here, unlike in VerifyTicket.
     */
    @Serializable
    public data class WinningVerify(
        public val response: WinningVerifyResponse,
        public val gameType: VerifyTicketGameType,
        public val serial: String,
        public val contest: String,
        public val year: String,
    ) : TicketVerificationResult()
}
