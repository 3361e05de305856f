/*
 * Request case naming a ticket by code, year and contest number, for any game.
 */
package it.ixmetor.solvetro.common

data class VerifyTicketForGameWithYearAndContestNumber(
    val ticketCode: String,
    val year: String,
    val contestNumber: String,
    override val gameType: VerifyTicketGameType
) : VerifyTicketServiceType()
