/*
 * Successful accredit outcome, holding the integer code that came with it.
 */
package it.ixmetor.solvetro.common

internal data class AccreditSuccessResult(val code: Int) : AccreditResult()
