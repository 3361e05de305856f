/*
 * Models the ways a ticket check can fail as a closed set, each with a readable message.
 * Server-side failures keep their ErrorResponse and reuse its message, while local failures build
 * their own message.
 */
package it.ixmetor.solvetro.model

sealed interface VerifyTicketError {
    open class ErrorWithResponse(
        val resp: ErrorResponse<*>
    ) : VerifyTicketError {

        override val message: String = resp.message
    }

    class TicketExpired(
        resp: ErrorResponse<*>
    ) : ErrorWithResponse(
        resp = resp
    )

    class TicketUnderCounting(
        resp: ErrorResponse<*>
    ) : ErrorWithResponse(
        resp = resp
    )

    class TicketGenericError(
        resp: ErrorResponse<*>
    ) : ErrorWithResponse(
        resp = resp
    )

    class InvalidTicket : VerifyTicketError {
        override val message: String = "Ticket invalid"
    }

    /**
     * The message chain ends at toString, so the message is never null.
     */
    class Exception(exception: Throwable) : VerifyTicketError {
        override val message: String = exception.message
            ?: exception.localizedMessage
            ?: exception.toString()
    }

    class QrCodeError(override val message: String) : VerifyTicketError

    val message: String
}
