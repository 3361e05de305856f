/*
 * Singleton LoginResult for a failed login, carrying no data.
 */
package it.ixmetor.solvetro.common

internal data object LoginFailureResult : LoginResult()
