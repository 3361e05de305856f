/*
 * Sealed base of the request cases; each subclass must supply its game type.
 */
package it.ixmetor.solvetro.common

sealed class VerifyTicketServiceType {
    abstract val gameType: VerifyTicketGameType
}
