@file:JvmName("SolveTroModuleKt")

package com.solvetro

import com.facebook.react.bridge.ReadableMap

import it.ixmetor.solvetro.common.VerifyTicketOptions
import it.ixmetor.solvetro.model.VerifyTicketAccount

/**
 * Yields an account only when accountCode, channel, pvd and token are all non-null. Otherwise it
 * returns null, so a partial map means no account.
 */
fun VerifyTicketAccount.Companion.convertAccountFromReadableMap(readableMap: ReadableMap?): VerifyTicketAccount? {
  return readableMap?.let {
    val accountCode = readableMap.getString("accountCode")
    val channel = readableMap.getString("channel")
    val pvd = readableMap.getString("pvd")
    val token = readableMap.getString("token")

    return if(accountCode != null && channel != null && pvd != null && token != null) {
      VerifyTicketAccount(accountCode, channel, pvd, token)
    } else {
      null
    }
  }
}

/**
 * A non-null map always yields options, even when simplePromo is null.
 */
fun VerifyTicketOptions.Companion.convertOptionsFromReadableMap(readableMap: ReadableMap?): VerifyTicketOptions? {
  return readableMap?.let {
    val simplePromo = readableMap.getString("simplePromo")
    VerifyTicketOptions(simplePromo)
  }
}
