/*
 * Request case holding a URL and game type, both mutable, unlike its sibling cases.
 */
package it.ixmetor.solvetro.common

data class VerifyTicketByUrl(
    var url: String,
    override var gameType: VerifyTicketGameType
) : VerifyTicketServiceType()
