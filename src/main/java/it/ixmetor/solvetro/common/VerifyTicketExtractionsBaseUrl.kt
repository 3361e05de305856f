/*
 * Builds the URL of a game's draw-archive page from raw environment and game keys. Unknown keys
 * fall back to PROD and SUPERENALOTTO. The game then picks the host label, the environment picks
 * the subdomain and path, and WINFORLIFECLASSICO takes its own path per environment.
 */
package it.ixmetor.solvetro.common

object VerifyTicketExtractionsBaseUrl {
    fun get(envRaw: String, gameRaw: String): String{
        val env = VerifyTicketEnv.from(envRaw) ?: VerifyTicketEnv.PROD
        val game = VerifyTicketGameType.from(gameRaw) ?: VerifyTicketGameType.SUPERENALOTTO

        // Every game entry has a label here, so the lookup never yields null inside the domain.
        val gameBasePath = mapOf(
            VerifyTicketGameType.EUROJACKPOT to "euro-draw",
            VerifyTicketGameType.SIVINCETUTTO to "win-all",
            VerifyTicketGameType.VINCICASA to "win-home",
            VerifyTicketGameType.WINFORLIFECLASSICO to "life-prize",
            VerifyTicketGameType.SUPERENALOTTO to "six-draw"
        )[game]

        val gameDomain= when(env){
            VerifyTicketEnv.PROD -> "www.$gameBasePath.example"
            VerifyTicketEnv.TEST -> "test.$gameBasePath.example"
        }

        // WinForLife has a different path structure
        if (game == VerifyTicketGameType.WINFORLIFECLASSICO) {
            val wflPath = when(env){
                VerifyTicketEnv.PROD -> "archivio-estrazioni-classico"
                VerifyTicketEnv.TEST -> "estrazioni/archivio-concorsi/win-for-life-classico"
            }
            return "https://$gameDomain/$wflPath"
        }

        val gamePath = if(env == VerifyTicketEnv.PROD) "archivio-estrazioni" else "estrazioni"

        return "https://$gameDomain/$gamePath"
    }
}
