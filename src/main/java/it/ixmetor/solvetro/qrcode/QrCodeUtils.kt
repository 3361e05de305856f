/*
 * Turns a scanned ticket URL into a DecodeQrResult, using the QrConfiguration that QrUrlParser
 * builds. A serial of 40 or more characters is returned as a barcode. For a shorter serial,
 * contest and year come from the URL or from the serial's prefix.
 */
package it.ixmetor.solvetro.qrcode

import it.ixmetor.solvetro.common.VerifyTicketGameType

fun decodeQrCode(url: String): DecodeQrResult {
    val qrUrlParser = QrUrlParser(url)
    if (!qrUrlParser.hasSerial()) {
        return DecodeQrResult(error = true)
    }

    val configuration = qrUrlParser.configuration
    val serial = configuration.serial!!

    if (serial.length >= 40) {
        return DecodeQrResult(
            DecodeQrData(
                serial = serial,
                isBarcode = true,
                winbox = configuration.winbox,
            ),
            error = false
        )
    }

    val contest: String?
    val year: String?

    if (qrUrlParser.hasContestYear()) {
        contest = configuration.contest
        year = configuration.year
    } else {
        // For example, a 25-character serial starting "231A" gives cursor 4, so the year is "2023"
        // and the contest is hex "1A", which is "26".
        val cursor = contestSubCursor(serial.length)

        // Year and contest (hex) are encoded at the start of the serial
        year = (serial.substring(0, 2).toInt() + 2000).toString()
        contest = serial.substring(2, cursor).toInt(16).toString()
    }

    val gameType = if (configuration.game != null) {
        VerifyTicketGameType.verifyTicketGameCodeType[configuration.game!!]
    } else {
        null
    }

    return DecodeQrResult(
        DecodeQrData(
            serial = serial,
            isBarcode = false,
            contest = contest,
            year = year,
            winbox = configuration.winbox,
            gameType = gameType
        ),
        error = false
    )
}

/**
 * Returns the exclusive end index of the hex contest digits in the serial, chosen from the serial
 * length.
 */
fun contestSubCursor(serialLen: Int): Int {
    return when {
        serialLen <= 25 -> 4
        serialLen <= 27 -> 6
        serialLen <= 28 -> 7
        else -> 0
    }
}
