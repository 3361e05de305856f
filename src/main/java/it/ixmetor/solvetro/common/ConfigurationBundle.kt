/*
 * Gathers ticket, game, account and environment data into one value and renders it as JSON text.
 * from() fills it from an environment plus an optional account and optional options.
 * toJsonParams() then serialises it. toAccreditJson() separately wraps an accredit code in a
 * result object.
 */
package it.ixmetor.solvetro.common

import it.ixmetor.solvetro.model.VerifyTicketAccount

data class ConfigurationBundle(
    val ticketCode: String?,
    val game: String?,
    val year: String?,
    val contestNumber: String?,
    val winboxCode: String?,
    val accountCode: String? = "",
    val pvd: String? = "",
    val channel: String? = "",
    val token: String? = "",
    val ticketResponse: String,
    val env: String,
    val baseUrl: String,
    val appresBaseUrl: String,
    val simplePromo: String?
) {
    fun toJsonParams(): String {
        // Every field except ticketResponse passes through tsp(). ticketResponse is spliced in
        // unquoted, so it must already be valid JSON text for the output to parse. The key for
        // contestNumber is "contest".
        return """{"code": ${ticketCode.tsp()},"game": ${game.tsp()},"year": ${year.tsp()},"contest": ${contestNumber.tsp()},"accountCode": ${accountCode.tsp()},"pvd": ${pvd.tsp()},"token": ${token.tsp()},"channel": ${channel.tsp()},"winboxCode": ${winboxCode.tsp()},"env": ${env.tsp()},"baseUrl": ${baseUrl.tsp()},"appresBaseUrl": ${appresBaseUrl.tsp()},"simplePromo": ${simplePromo.tsp()},"ticketResponse": $ticketResponse}"""
    }

    companion object {
        fun from(
            ticketCode: String? = null,
            gameTypeRawValue: String? = null,
            year: String? = null,
            contestNumber: String? = null,
            winboxCode: String? = null,
            ticketResponse: String,
            env: VerifyTicketEnv,
            account: VerifyTicketAccount?,
            options: VerifyTicketOptions?
        ): ConfigurationBundle {
            // With a null account, accountCode, pvd, channel and token end up null rather than
            // taking their empty-string defaults, and a null options leaves simplePromo null.
            return ConfigurationBundle(
                ticketCode = ticketCode,
                game = gameTypeRawValue,
                year = year,
                contestNumber = contestNumber,
                accountCode = account?.accountCode,
                pvd = account?.pvd,
                channel = account?.channel,
                token = account?.token,
                winboxCode = winboxCode,
                ticketResponse = ticketResponse,
                env = env.rawValue,
                baseUrl = env.baseUrl,
                appresBaseUrl = env.appresBaseUrl,
                simplePromo = options?.simplePromo
            )
        }

        /**
         * The code is inserted through toString with no quoting, so 0 gives { "result": { "code":
         * 0 }} and a String argument appears bare.
         */
        fun toAccreditJson(code: Any): String {
            return """{ "result": { "code": $code }}"""
        }
    }
}
