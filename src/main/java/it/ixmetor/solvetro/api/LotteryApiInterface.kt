/*
 * Declares the single Retrofit endpoint for the win check. gameType is the first path segment, and
 * the year and contest number come before the ticket code.
 */
package it.ixmetor.solvetro.api

import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

internal interface LotteryApiInterface {

    @GET("/{gameType}/v1/winning-verify/{year}/{contestNumber}/{ticketCode}")
    suspend fun winningVerify(
        @Path("gameType") gameType: String,
        @Path("ticketCode") ticketCode: String,
        @Path("year") year: String,
        @Path("contestNumber") contestNumber: String,
    ): Response<WinningVerifyResponse>
}
