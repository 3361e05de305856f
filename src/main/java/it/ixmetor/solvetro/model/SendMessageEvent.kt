/*
 * Pairs each send-message event with its camel-case string.
 */
package it.ixmetor.solvetro.model

internal enum class SendMessageEvent(val value: String) {
    LOADTICKET("loadTicket"),
    ACCREDIT("accredit");
}
