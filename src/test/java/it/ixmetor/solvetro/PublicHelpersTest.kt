/*
 * Calls the kit's public helpers directly, with no Robolectric or stub. It covers decoding of QR
 * URLs into serial, year, contest and game, matching of shortener URLs, and the draw-archive
 * address for each env and game.
 */
package it.ixmetor.solvetro

import it.ixmetor.solvetro.common.VerifyTicketExtractionsBaseUrl
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.qrcode.DecodeQrData
import it.ixmetor.solvetro.qrcode.decodeQrCode
import it.ixmetor.solvetro.qrcode.isShortUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 13: the helpers the kit exposes. */
class PublicHelpersTest {

    @Test
    fun decodeQrCodeReadsParametersSerialAndBarcode() {
        // SN and QW are uppercased, Y and C are kept as given, and G=24 selects EUROJACKPOT.
        val full = decodeQrCode("https://www.qr-eurojackpot.it/?SN=abc123&Y=2024&C=42&G=24&QW=w1")
        assertEquals(DecodeQrData("ABC123", false, "42", "2024", "W1", VerifyTicketGameType.EUROJACKPOT), full.data)

        // No Y/C: year and contest (hex) are read from the start of the serial
        val fromSerial = decodeQrCode("https://www.qr-superenalotto.it/?PrSN=241F567890123456789012345&SN=ignored").data!!
        // PrSN wins over SN. Its leading 24 gives the year 2024 and the hex 1F gives contest 31;
        // with no G the game type stays null.
        assertEquals("2024" to "31", fromSerial.year to fromSerial.contest)
        assertEquals("241F567890123456789012345", fromSerial.serial)
        assertNull(fromSerial.gameType)

        // A 40-character SN counts as a barcode, and its year stays null even though Y is given.
        val barcode = decodeQrCode("https://x.example/?SN=" + "1".repeat(40) + "&Y=2024&C=1").data!!
        assertTrue(barcode.isBarcode)
        assertNull(barcode.year)

        // With no serial at all, the decode sets error and gives no data.
        val none = decodeQrCode("https://www.qr-superenalotto.it/?Y=2024&C=1")
        assertTrue(none.error)
        assertNull(none.data)
    }

    @Test
    fun isShortUrlMatchesOnlyTheShortenerHosts() {
        // Only https URLs on the shortener host with a shortUrl path and no query match; the code
        // may hold letters, digits, underscore and dash.
        assertTrue(isShortUrl("https://short.shortener.example/shortUrl/Ab_9-x"))
        assertFalse(isShortUrl("http://short.shortener.example/shortUrl/abc"))
        assertFalse(isShortUrl("https://short.shortener.example/shortUrl/abc?x=1"))
    }

    @Test
    fun extractionsBaseUrlPerEnvAndGame() {
        assertEquals(
            "https://test.life-prize.example/estrazioni/archivio-concorsi/win-for-life-classico",
            VerifyTicketExtractionsBaseUrl.get("test", "winforlifeclassico")
        )
        // Prod differs from test in the page path as well as the host.
        assertEquals(
            "https://www.life-prize.example/archivio-estrazioni-classico",
            VerifyTicketExtractionsBaseUrl.get("prod", "winforlifeclassico")
        )
        // Unknown env and game fall back to prod SuperEnalotto
        assertEquals("https://www.six-draw.example/archivio-estrazioni", VerifyTicketExtractionsBaseUrl.get("x", "lotto"))
        // Eurojackpot has its own test host.
        assertEquals("https://test.euro-draw.example/estrazioni", VerifyTicketExtractionsBaseUrl.get("test", "eurojackpot"))
    }
}
