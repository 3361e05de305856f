/*
 * Pulls the query parameters and host out of a QR code URL with regular expressions and copies
 * selected ones into a QrConfiguration. The constructor does all the work: init creates the
 * configuration, fills params, then runs parse, so configuration is complete once construction
 * returns. hasSerial and hasContestYear only read it afterwards.
 */
package it.ixmetor.solvetro.qrcode

/**
 * Parses a QR Code URL and retrieves the configuration of type `QrConfiguration`.
 */
class QrUrlParser(url: String) {
    private val params: MutableMap<String, String> = mutableMapOf()
    val configuration: QrConfiguration

    init {
        configuration = QrConfiguration()
        setUrlParams(url)
        parse()
    }

    private fun setUrlParams(url: String) {
        // Extract query parameters
        val pattern = "[?&]([^=#]+)=([^&#]*)"
        val regex = Regex(pattern)

        // Values are stored exactly as they appear, without percent-decoding, and a repeated key
        // keeps its last value; for example ?SN=a&SN=b gives SN=b.
        regex.findAll(url).forEach { matchResult ->
            val (key, value) = matchResult.destructured
            params[key] = value
        }

        // Extract host from URL
        val hostPattern = "^(?:https?://)?([^/?:]+)"
        val hostRegex = Regex(hostPattern)
        val hostMatchResult = hostRegex.find(url)
        hostMatchResult?.let {
            // The host shares the map with the query keys, so a query parameter literally named
            // HOST is overwritten here.
            params["HOST"] = it.groupValues[1]
        }
    }

    private fun parse() {
        // When both are present, PrSN takes precedence over SN.
        configuration.serial = params["PrSN"]?.uppercase() ?:
                params["SN"]?.uppercase()
        configuration.year = params["Y"]?.uppercase()
        configuration.contest = params["C"]?.uppercase()
        configuration.winbox = params["QW"]?.uppercase()
        configuration.host = params["HOST"]?.replace("www.qr-", "")
            ?.replace(".it", "")
        // The game is only overwritten when the parameter is a valid number
        params["G"]?.toIntOrNull()?.let { configuration.game = it }
    }

    fun hasSerial(): Boolean {
        return !configuration.serial.isNullOrEmpty()
    }

    fun hasContestYear(): Boolean {
        return !configuration.contest.isNullOrEmpty() &&
                !configuration.year.isNullOrEmpty()
    }
}
