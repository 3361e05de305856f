/*
 * Maps integer outcome codes to named ticket states and classifies which of those states count as
 * errors.
 */
package it.ixmetor.solvetro.model

internal enum class TicketEsito(val rawValue: Int) {
    WINNING_ORDINARY_ONLY(10),
    WINNING_WITH_IMMEDIATE_AND_ORDINARY(15),
    LOSING(20),
    LOSING_WITH_IMMEDIATE_WINNING(25),
    NOT_AVAILABLE(30),
    CONTEST_BARE(0),
    CONTEST_OPEN(40),
    CONTEST_OPEN_WITH_IMMEDIATE_WINNING(45),
    PAYMENT_TERMS_EXPIRED(50),
    CONTEST_CLOSED(60),
    GENERIC_ERROR(500),
    ;

    /**
     * True only for codes 30, 50 and 500. Losing and contest states count as non-errors.
     */
    fun isError(): Boolean {
        return this.rawValue == NOT_AVAILABLE.rawValue
                || this.rawValue == PAYMENT_TERMS_EXPIRED.rawValue
                || this.rawValue == GENERIC_ERROR.rawValue
    }

    companion object {
        /**
         * A null or unknown code, such as 99, resolves to GENERIC_ERROR, so the result is never
         * null.
         */
        fun from(code: Int?): TicketEsito {
            return entries.firstOrNull { it.rawValue == code } ?: GENERIC_ERROR
        }
    }
}
