/*
 * Describes winbox activation failures as a closed set, each with a fixed message and an integer
 * code. Most codes reuse the matching WinboxCode raw value.
 */
package it.ixmetor.solvetro.model

sealed interface WinboxError {
    class Retry : WinboxError {
        override val message = "Under abilitation, retry"
        override val code: Int = WinboxCode.RETRY.rawValue
    }

    class AlreadyEnabled : WinboxError {
        override val message = "Already enabled"
        override val code: Int = WinboxCode.ALREADY_ENABLED.rawValue
    }

    class Expired : WinboxError {
        override val message = "Contest has expired"
        override val code: Int = WinboxCode.CONTEST_HAS_EXPIRED.rawValue
    }

    class GenericError : WinboxError {
        override val message = "Default error"
        /**
         * This is not a WinboxCode raw value, though WinboxCode.from(10) still falls back to
         * DEFAULT_ERROR.
         */
        override val code = 10
    }

    class WrongSerialCode : WinboxError {
        override val message = "Wrong serial code"
        override val code: Int = WinboxCode.WRONG_SERIAL_CODE.rawValue
    }

    class WrongTicketManual : WinboxError {
        override val message = "Wrong winbox code"
        override val code: Int = WinboxCode.WRONG_TICKET_MANUAL.rawValue
    }

    class Exception(exception: Throwable) : WinboxError {
        override val message: String = exception.message
            ?: exception.localizedMessage
            ?: exception.toString()
        /**
         * Every thrown exception gets a fixed 500, and its message chain ends at toString, so it
         * is never null.
         */
        override val code: Int = 500
    }

    val message: String
    val code: Int
}
