/*
 * Holds one syndicate play's cost, share counts and winnings as a serializable data record.
 */
package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every key by default; only shareType may be null.
 */
@Serializable
data class SyndicatePlayDetail(
    val totalCost: Long,
    val totalShares: Int,
    val shareProgressive: Int,
    val totalWinnings: Long,
    val netTotalWinnings: Long,
    val shareType: Int?,
)
