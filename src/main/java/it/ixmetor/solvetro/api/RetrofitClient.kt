package it.ixmetor.solvetro.api

import it.ixmetor.solvetro.model.VerifyTicketUserAgent
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

internal object RetrofitClient {

    /**
     * When set, this JVM system property replaces every env host, e.g. to reach a server on this
     * machine.
     */
    const val BASE_URL_PROPERTY = "solvetro.baseUrl"

    // Absent nullable keys read as null and unknown keys are skipped, as the DTOs expect.
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    fun getIxmetorInstance(baseUrl: String, userAgent: VerifyTicketUserAgent): Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(UserAgentInterceptor(userAgent)).build())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
}
