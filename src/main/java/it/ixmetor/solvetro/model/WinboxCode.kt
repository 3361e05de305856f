/*
 * Maps integer winbox activation results to named outcomes. Any unknown or null code falls back to
 * DEFAULT_ERROR.
 */
package it.ixmetor.solvetro.model

enum class WinboxCode(val rawValue: Int) {
    RETRY(1),
    ACTIVATED(0),
    ALREADY_ENABLED(-1),
    CONTEST_HAS_EXPIRED(-2),
    DEFAULT_ERROR(-3),
    WRONG_SERIAL_CODE(-4),
    WRONG_TICKET_MANUAL(-7);


    fun canShowAnimation() = rawValue == ACTIVATED.rawValue

    companion object {
        fun from(code: Int?): WinboxCode {
            return entries.firstOrNull {
                it.rawValue == code
            } ?: DEFAULT_ERROR
        }
    }
}
