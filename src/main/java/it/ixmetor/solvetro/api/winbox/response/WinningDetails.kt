/*
 * Serializable holder pairing a winning amount, null by default, with a list of Winning entries
 * that starts empty.
 */
package it.ixmetor.solvetro.api.winbox.response

import java.util.ArrayList

import kotlinx.serialization.Serializable

@Serializable
data class WinningDetails(var winningAmount: Int? = null,
                          var winnings: ArrayList<Winning> = ArrayList())
