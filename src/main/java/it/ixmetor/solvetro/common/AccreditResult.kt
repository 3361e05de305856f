/*
 * Sealed base that accredit outcomes such as success and failure extend.
 */
package it.ixmetor.solvetro.common

sealed class AccreditResult
