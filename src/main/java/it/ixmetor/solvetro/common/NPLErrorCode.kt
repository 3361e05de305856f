/*
 * Server error codes, each tied to its raw string; from() looks an entry up by that string.
 */
package it.ixmetor.solvetro.common

enum class NPLErrorCode(val rawValue: String) {
    BADINPUTREQUEST("PLR-E101"),
    INTERNALSERVERERROR("PLR-E102"),
    METHODNOTALLOWED("PLR-E103"),
    DRAWNOTFOUND("PLR-E201"),
    DRAWISEXPIRED("PLR-E202"),
    TICKETNOTFOUND("PLR-E301");

    companion object {
        /**
         * Null or unmatched codes give null, and "PLR-E201" gives DRAWNOTFOUND.
         */
        fun from(code: String?): NPLErrorCode? = entries.firstOrNull { code == it.rawValue }
    }
}
