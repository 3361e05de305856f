/*
 * Request case fixed to SUPERENALOTTO, pairing a ticket code with an optional winbox code.
 */
package it.ixmetor.solvetro.common

data class VerifyTicketForSuperEnalotto(
    val ticketCode: String,
    val winboxCode: String?
): VerifyTicketServiceType() {
    override val gameType = VerifyTicketGameType.SUPERENALOTTO
}
