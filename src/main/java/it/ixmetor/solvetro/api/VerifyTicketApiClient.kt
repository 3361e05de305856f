/*
 * Wraps two Retrofit services, one on the environment's base URL and one on its service base URL,
 * and turns each HTTP call into a Kotlin Result. Each public method calls its endpoint and returns
 * the body as a success on a 2xx with a body. Other statuses and thrown exceptions become
 * failures, while coroutine cancellation is rethrown so structured concurrency still works. The
 * winbox calls sign the code with a hashed day stamp, and only winningVerify decodes error bodies
 * into a typed error.
 */
package it.ixmetor.solvetro.api

import com.google.gson.Gson
import it.ixmetor.solvetro.api.accredit.request.AccreditRequest
import it.ixmetor.solvetro.api.accredit.response.AccreditResponse
import it.ixmetor.solvetro.api.verifyTicket.VerifyTicketResponse
import it.ixmetor.solvetro.api.winbox.request.WinboxRequest
import it.ixmetor.solvetro.api.winbox.response.WinboxResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponse
import it.ixmetor.solvetro.api.winningVerify.WinningVerifyResponseError
import it.ixmetor.solvetro.common.VerifyTicketEnv
import it.ixmetor.solvetro.common.applyHashing
import it.ixmetor.solvetro.model.VerifyTicketAccount
import it.ixmetor.solvetro.model.VerifyTicketUserAgent
import kotlinx.coroutines.CancellationException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Internal class to communicate with API.
 */
internal class VerifyTicketApiClient(
    env: VerifyTicketEnv,
    userAgent: VerifyTicketUserAgent,
    private val uuid: String,
) {

    /**
     * Both Retrofit instances share the same user agent and differ only in base URL. Ticket and
     * winbox calls go through the first instance, and the win check goes through the second.
     */
    private val retrofitGntn = RetrofitClient.getIxmetorInstance(
        env.baseUrl,
        userAgent
    )
    private val gntnApiImplementation: GntnApiInterface =
        retrofitGntn.create(GntnApiInterface::class.java)

    private val retrofitLottery = RetrofitClient.getIxmetorInstance(
        env.serviceBaseUrl,
        userAgent
    )
    private val lotteryApiImplementation: LotteryApiInterface =
        retrofitLottery.create(LotteryApiInterface::class.java)

    // Winbox

    suspend fun activateWinbox(winboxCode: String): Result<WinboxResponse> {
        return try {
            // The day stamp uses the device's default time zone and ASCII digits. For example, code
            // "ABC" produces the signature "ABC" followed by eight ddMMyyyy digits. The signature
            // changes at local midnight, so both sides must agree on the day.
            val dateStr =
                SimpleDateFormat("ddMMyyyy", Locale.US).format(Date())
            val requestSignature = winboxCode + dateStr
            val hashedSignature = applyHashing(requestSignature)

            val bodyParam = WinboxRequest(hashedSignature, winboxCode)
            val response = gntnApiImplementation.activateWinbox(bodyParam)
            // A non-2xx status or an empty body becomes a failure carrying the HTTP reason phrase.
            // Any other thrown exception is also returned as a failure; only cancellation
            // propagates.
            if (response.isSuccessful) {
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(Exception(response.message()))
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Builds the same daily signature as activateWinbox and sends it with the code and the
     * optional account, passing a null account to AccreditRequest as is. Status and exception
     * mapping match activateWinbox.
     */
    suspend fun accredit(
        winboxCode: String,
        account: VerifyTicketAccount?,
    ): Result<AccreditResponse> {
        return try {
            val dateStr =
                SimpleDateFormat("ddMMyyyy", Locale.US).format(Date())
            val requestSignature = winboxCode + dateStr
            val hashedSignature = applyHashing(requestSignature)

            val bodyParam = AccreditRequest(hashedSignature, winboxCode, account)
            val response = gntnApiImplementation.accredit(bodyParam)
            if (response.isSuccessful) {
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(Exception(response.message()))
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Verify Ticket

    suspend fun verifyTicket(
        ticketCode: String,
        gameTypeRawValue: String,
    ): Result<VerifyTicketResponse> {
        return try {
            // Calls the interface overload without codeType, so its 40-character rule picks the
            // barcode or sn path. Note that the game type comes first in the interface's argument
            // order.
            val response =
                gntnApiImplementation.verifyTicket(gameTypeRawValue, ticketCode)
            if (response.isSuccessful) {
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(Exception(response.message()))
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun verifyTicket(
        ticketCode: String,
        year: String,
        contestNumber: String,
        gameTypeRawValue: String,
    ): Result<VerifyTicketResponse> {
        return try {
            // Never switches to the barcode path, whatever the code length. The arguments are
            // reordered to match the interface order of gameType, ticketCode, year and
            // contestNumber.
            val response = gntnApiImplementation.verifyTicket(
                gameTypeRawValue,
                ticketCode,
                year,
                contestNumber
            )
            if (response.isSuccessful) {
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(Exception(response.message()))
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * On a 2xx status the body goes in the first slot of the pair. On a non-2xx status the decoded
     * error goes in the second slot, so callers must check both sides of a successful Result. A
     * failure comes only from a missing success body, an unreadable error body or a thrown
     * exception.
     */
    suspend fun winningVerify(
        ticketCode: String,
        year: String,
        contestNumber: String,
        gameTypeRawValue: String,
    ): Result<Pair<WinningVerifyResponse?, WinningVerifyResponseError?>> {
        return try {
            val response = lotteryApiImplementation.winningVerify(
                gameTypeRawValue,
                ticketCode,
                year,
                contestNumber
            )
            // A 2xx response with no body is still a failure, not a pair with both sides empty.
            if (response.isSuccessful) {
                response.body()?.let {
                    Result.success(Pair(it, null))
                } ?: Result.failure(Exception(response.message()))
            } else {
                // The nested try catches read or parse errors on the error body, such as a
                // non-JSON body. These become a failure with the HTTP reason phrase instead of
                // reaching the outer catch.
                try {
                    // string() reads and consumes the error body, so it can be read only once.
                    val errorJson = response.errorBody()?.string()
                    val error =
                        Gson().fromJson(errorJson, WinningVerifyResponseError::class.java)
                    Result.success(Pair(null, error))
                } catch (e: Exception) {
                    Result.failure(
                        Exception(response.message())
                    )
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
