package it.ixmetor.solvetro.model

/**
 * Only buildNumberKit has a default, "0000"; every other field must be given.
 */
data class VerifyTicketUserAgent(
    /**
     * Required: companyName - Name of the company using the VerifyTicket Kit.
     */
    val companyName: String,
    /**
     * Required: environment - Environment where the app is installed.
     */
    val environment: String,
    /**
     * Required: numVersionKit - Full VerifyTicket Kit version, in number format.
     */
    val numVersionKit: String,
    /**
     * Optional: buildNumberKit - Build number of VerifyTicket Kit.
     */
    val buildNumberKit: String = "0000",
    /**
     * Required: operativeSystem - Device's operating system.
     */
    val operativeSystem: String
) {
    companion object {
    }
}
