/*
 * Names two API service kinds, NPL and EDS, as plain constants.
 */
package it.ixmetor.solvetro.common

enum class VerifyTicketApiServiceType {
    NPL,
    EDS,
}
