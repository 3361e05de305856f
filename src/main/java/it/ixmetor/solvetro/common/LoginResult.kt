/*
 * Sealed base that login outcomes such as success and failure extend.
 */
package it.ixmetor.solvetro.common

sealed class LoginResult
