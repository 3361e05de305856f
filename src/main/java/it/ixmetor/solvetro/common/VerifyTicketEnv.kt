/*
 * Maps each deployment environment to its hosts: portal, lottery service, pages, app resources,
 * and the winbox script bundle. Callers turn a raw key such as "test" or "prod" into an entry
 * through from. That method returns null for unknown keys, so each caller picks its own fallback.
 */
package it.ixmetor.solvetro.common

enum class VerifyTicketEnv(
    val rawValue: String,
    val baseUrl: String,
    val serviceBaseUrl: String,
    val pagesBaseUrl: String,
    val appresBaseUrl: String,
    val winboxJsBundle: String
) {
    TEST(
        rawValue = "test",
        baseUrl = "https://test.games-portal.example",
        serviceBaseUrl = "https://test-lottery-service.games-portal.example",
        pagesBaseUrl = "https://testfr-www.operator.example",
        appresBaseUrl = "http://test-appres.operator.example",
        winboxJsBundle = "https://test.games-portal.example/portal-web/rest/public/superenalotto/winbox_skin_config/animation/build-global/index.js"
    ),
    PROD(
        rawValue = "prod",
        baseUrl = "https://www.games-portal.example",
        serviceBaseUrl = "https://lottery-service.games-portal.example",
        pagesBaseUrl = "https://www.operator.example",
        appresBaseUrl = "https://appres.operator.example",
        winboxJsBundle = "https://www.games-portal.example/portal-web/rest/public/superenalotto/winbox_skin_config/animation/build-global/index.js"
    );

    companion object{
        /**
         * Compares rawValue exactly and case-sensitively, so "Prod" yields null rather than PROD.
         */
        fun from(rawValue: String): VerifyTicketEnv? {
            return entries.firstOrNull{ it.rawValue == rawValue }
        }
    }
}
