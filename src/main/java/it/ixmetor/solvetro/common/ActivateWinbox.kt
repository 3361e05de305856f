/*
 * Verify-ticket service request carrying a winbox code, whose game type is fixed to SUPERENALOTTO.
 */
package it.ixmetor.solvetro.common

internal data class ActivateWinbox(val winboxCode: String) : VerifyTicketServiceType() {
    override val gameType: VerifyTicketGameType = VerifyTicketGameType.SUPERENALOTTO
}
