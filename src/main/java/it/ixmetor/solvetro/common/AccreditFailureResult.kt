/*
 * Singleton AccreditResult for a failed accredit, carrying no data.
 */
package it.ixmetor.solvetro.common

internal data object AccreditFailureResult : AccreditResult()
