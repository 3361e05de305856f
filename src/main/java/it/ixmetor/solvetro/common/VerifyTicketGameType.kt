/*
 * Lists the supported games with the raw keys read by from, plus a table from numeric game codes
 * to games.
 */
package it.ixmetor.solvetro.common

enum class VerifyTicketGameType(
    val rawValue: String
){
    EUROJACKPOT("eurojackpot"),
    VINCICASA("vincicasa"),
    WINFORLIFECLASSICO("winforlifeclassico"),
    SIVINCETUTTO("sivincetutto"),
    SUPERENALOTTO("superenalotto");

    companion object{

        /**
         * Looking up any code other than 11, 19, 20, 24 or 25 yields null.
         */
        val verifyTicketGameCodeType: Map<Int, VerifyTicketGameType> = mapOf(
            11 to SUPERENALOTTO,
            19 to VINCICASA,
            24 to EUROJACKPOT,
            25 to SIVINCETUTTO,
            20 to WINFORLIFECLASSICO
        )

        /**
         * Matches rawValue exactly and case-sensitively; unknown keys give null.
         */
        fun from(rawValue: String): VerifyTicketGameType?{
            return entries.firstOrNull { it.rawValue == rawValue }
        }
    }

}
