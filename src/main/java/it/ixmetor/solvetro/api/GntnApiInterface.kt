/*
 * Declares the Retrofit endpoints for ticket verification and winbox operations. Each suspend
 * method returns the raw Response, so callers inspect the status and body themselves. The paths
 * start with a slash, so Retrofit resolves them from the host root of the base URL.
 */
package it.ixmetor.solvetro.api

import it.ixmetor.solvetro.api.accredit.request.AccreditRequest
import it.ixmetor.solvetro.api.accredit.response.AccreditResponse
import it.ixmetor.solvetro.api.verifyTicket.VerifyTicketResponse
import it.ixmetor.solvetro.api.winbox.request.WinboxRequest
import it.ixmetor.solvetro.api.winbox.response.WinboxResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

internal interface GntnApiInterface {
    /**
     * When codeType is omitted, a ticketCode of 40 or more characters selects "barcode" and
     * anything shorter selects "sn". For example, a 39-character code goes to the "sn" path.
     */
    @GET("/gntn-info-verifica-schedina-nlp/rest/{codeType}/{gameType}/{ticketCode}?idPartner=")
    suspend fun verifyTicket(
        @Path("gameType") gameType: String,
        @Path("ticketCode") ticketCode: String,
        @Path("codeType") codeType: String = if (ticketCode.length >= 40) "barcode" else "sn",
    ): Response<VerifyTicketResponse>

    /**
     * This overload always uses the "sn" segment and places the year and contest number after the
     * ticket code.
     */
    @GET("/gntn-info-verifica-schedina-nlp/rest/sn/{gameType}/{ticketCode}/{year}/{contestNumber}?idPartner=")
    suspend fun verifyTicket(
        @Path("gameType") gameType: String,
        @Path("ticketCode") ticketCode: String,
        @Path("year") year: String,
        @Path("contestNumber") contestNumber: String,
    ): Response<VerifyTicketResponse>

    @POST("/gntn-common-api/tickets/winbox/activation")
    suspend fun activateWinbox(@Body bodyParam: WinboxRequest): Response<WinboxResponse>

    @POST("/gntn-common-api/tickets/winbox/combine")
    suspend fun accredit(@Body bodyParam: AccreditRequest): Response<AccreditResponse>
}
