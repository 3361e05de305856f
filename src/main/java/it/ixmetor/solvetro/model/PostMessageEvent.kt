/*
 * Names the post-message event kinds as plain constants that carry no extra value.
 */
package it.ixmetor.solvetro.model

internal enum class PostMessageEvent {
    HOWTOCASHIN,
    SAVEFAVOURITE,
    RENAMEFAVOURITE,
    CLICKWINBOX,
    DISMISSTICKET,
    PRESENTLOGIN,
    RECHARGEACCOUNT,
    REFRESHTICKET,
    TICKETSTATE,
    EXTRACTIONS,
    SIMPLEPROMO,
}
