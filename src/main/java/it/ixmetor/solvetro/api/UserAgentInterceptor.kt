/*
 * Rewrites every outgoing request to carry a User-Agent built from the VerifyTicketUserAgent
 * fields, then passes it on down the OkHttp chain.
 */
package it.ixmetor.solvetro.api

import it.ixmetor.solvetro.model.VerifyTicketUserAgent
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class UserAgentInterceptor(val userAgent: VerifyTicketUserAgent) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any existing User-Agent. With environment "prod", version "1.2" and
        // build "34", the middle part reads "prod/1.2_34".
        val request = chain.request()
            .newBuilder()
            .header(
                "User-Agent",
                "Verifica Vincite Kit ${userAgent.companyName} " +
                        "${userAgent.environment}/${userAgent.numVersionKit}_${userAgent.buildNumberKit} " +
                        userAgent.operativeSystem
            )
            .build()
        return chain.proceed(request)
    }
}
