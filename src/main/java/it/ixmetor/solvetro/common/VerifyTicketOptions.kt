/*
 * Holds an optional promo string; the empty companion lets extensions be declared on it.
 */
package it.ixmetor.solvetro.common

data class VerifyTicketOptions(val simplePromo: String?) {

    companion object
}
