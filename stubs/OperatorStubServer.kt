/*
 * Stand-in for the operator's HTTP services, which can't be had here: the ticket check (EDS), the
 * Winbox activation and accredit, the lottery winning-verify (NPL) and the short-URL resolver.
 * One local server computes each answer from the request and the tickets and Winbox codes in
 * stubs/operator-data.json; Winbox states change as codes are activated and accredited.
 * Point the kit at it with the JVM system property solvetro.baseUrl (see RetrofitClient).
 */
package it.ixmetor.solvetro.stub

import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.common.applyHashing
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class OperatorStubServer(dataFile: File = File("stubs/operator-data.json")) : Dispatcher() {

    private val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val tickets = data.getValue("tickets").jsonArray.map { it.jsonObject }
    private val winboxCodes = data.getValue("winbox").jsonArray.map { it.jsonObject }.associateBy { it.str("code") }
    private val winboxStates = ConcurrentHashMap(winboxCodes.mapValues { it.value.str("state")!! })
    private val shortUrls = data.getValue("shortUrls").jsonObject
    private val server = MockWebServer().also { it.dispatcher = this }

    /** Method and path of every request, in the order received. */
    val requests = CopyOnWriteArrayList<String>()

    val baseUrl: String get() = server.url("/").toString()

    fun start() = apply { server.start(InetAddress.getLoopbackAddress(), 0) }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add("${request.method} ${request.path}")
        val path = request.requestUrl!!.pathSegments
        return when {
            path[0] == "gntn-info-verifica-schedina-nlp" && path.size >= 5 ->
                verifyTicket(path[2], path[3], path[4], path.getOrNull(5), path.getOrNull(6))
            path == listOf("gntn-common-api", "tickets", "winbox", "activation") -> activate(body(request))
            path == listOf("gntn-common-api", "tickets", "winbox", "combine") -> accredit(body(request))
            path.size == 6 && path[1] == "v1" && path[2] == "winning-verify" ->
                winningVerify(path[0], path[3], path[4], path[5])
            path.size == 2 && path[0] == "shortUrl" -> shortUrl(path[1])
            path == listOf("qr") -> MockResponse()
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun findTicket(game: String, key: String, code: String, year: String?, contest: String?) =
        tickets.firstOrNull {
            it.str("game") == game && it.str(key) == code &&
                (year == null || it.str("year") == year && it.str("contest") == contest)
        }

    // EDS: looked up by serial ("sn") or barcode, and by year and contest when the path has them
    private fun verifyTicket(codeType: String, game: String, code: String, year: String?, contest: String?): MockResponse {
        val ticket = findTicket(game, codeType, code, year, contest)
            ?: return ok(buildJsonObject {
                putJsonObject("responseStatus") { put("code", "404"); put("message", "Ticket not found") }
            })
        return ok(buildJsonObject {
            put("codiceGiocata", ticket.str("sn"))
            putJsonObject("concorso") { put("numero", ticket.str("contest")); put("anno", ticket.str("year")) }
            putJsonObject("esito") {
                put("codiceTipoEsitoVerifica", ticket.int("esito"))
                put("descrizioneEsito", ticket.str("description"))
            }
            ticket.int("winnings")?.let { amount ->
                putJsonObject("dettaglioVincite") { put("totaleOrdinaria", amount); put("importoTotaleVincita", amount) }
            }
            put("partecipaWinbox", winboxCodes.values.any { it.str("sn") == ticket.str("sn") })
        })
    }

    // NPL: an unknown ticket or an expired draw answers with an error body and a non-2xx status
    private fun winningVerify(game: String, year: String, contest: String, code: String): MockResponse {
        val ticket = findTicket(game, "sn", code, year, contest)
            ?: return nplError(404, "PLR-E301", "Ticket not found")
        if (ticket.int("drawStatus") == 4) return nplError(410, "PLR-E202", "Draw is expired")
        return ok(buildJsonObject {
            putJsonObject("ticket") {
                put("serialNumber", code)
                ticket.int("winnings")?.let { amount ->
                    putJsonArray("winningCategories") {
                        addJsonObject {
                            put("code", "WIN")
                            putJsonArray("details") {
                                addJsonObject { put("code", "WIN"); put("count", 1); put("price", amount) }
                            }
                            put("totalPrice", amount)
                        }
                    }
                }
                putJsonObject("draw") {
                    putJsonObject("drawId") {
                        put("game", VerifyTicketGameType.verifyTicketGameCodeType.entries.first { it.value.rawValue == game }.key)
                        put("number", contest.toInt())
                        put("year", year.toInt())
                    }
                    put("drawDate", ticket.str("date"))
                    put("status", ticket.int("drawStatus"))
                }
            }
            putJsonObject("played") {
                put("saleDateTime", ticket.str("date"))
                put("price", ticket.getValue("price"))
                putJsonArray("pans") {}
            }
        })
    }

    private fun activate(body: JsonObject): MockResponse {
        val code = body.str("winBoxCode")!!
        val (result, description) = when {
            body.str("sign") != sign(code) -> -3 to "Invalid sign"
            code !in winboxCodes -> -7 to "Wrong winbox code"
            winboxStates[code] == "expired" -> -2 to "Contest has expired"
            winboxStates.replace(code, "new", "active") -> 0 to "Activated"
            else -> -1 to "Already enabled"
        }
        return ok(buildJsonObject {
            result(result, description)
            if (result == 0) {
                val box = winboxCodes.getValue(code)
                put("serialNumber", box.str("sn"))
                putJsonObject("winningDetails") { put("winningAmount", box.int("amount")) }
            }
        })
    }

    // Accredit ("combine") needs an account and a code that was activated and not yet accredited
    private fun accredit(body: JsonObject): MockResponse {
        val code = body.str("winBoxCode")!!
        val (result, description) = when {
            body.str("sign") != sign(code) -> -3 to "Invalid sign"
            body["account"] !is JsonObject -> -3 to "Account required"
            code !in winboxCodes -> -7 to "Wrong winbox code"
            winboxStates.replace(code, "active", "accredited") -> 0 to "Accredited"
            winboxStates[code] == "accredited" -> -1 to "Already accredited"
            else -> -3 to "Winbox code not activated"
        }
        return ok(buildJsonObject { result(result, description); put("winBoxCode", code) })
    }

    // Redirects to the QR URL the id stands for, served by this server; a null target has expired
    private fun shortUrl(id: String): MockResponse = when {
        id !in shortUrls -> MockResponse().setResponseCode(404)
        shortUrls[id] is JsonNull -> MockResponse().setResponseCode(406)
        else -> MockResponse().setResponseCode(302).setHeader("Location", "/qr?" + shortUrls.str(id))
    }

    // The same daily signature as the kit's client: code + ddMMyyyy, hashed
    private fun sign(code: String) = applyHashing(code + SimpleDateFormat("ddMMyyyy", Locale.US).format(Date()))

    private fun JsonObjectBuilder.result(code: Int, description: String) =
        putJsonObject("result") { put("code", code); put("description", description) }

    private fun nplError(status: Int, code: String, message: String) = json(status, buildJsonObject {
        put("status", status)
        put("code", code)
        put("message", message)
        put("timestamp", System.currentTimeMillis().toString())
        put("requestId", requests.size.toString())
    })

    private fun ok(body: JsonElement) = json(200, body)

    private fun json(status: Int, body: JsonElement) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json")
        .setBody(body.toString())

    private fun body(request: RecordedRequest) = Json.parseToJsonElement(request.body.readUtf8()).jsonObject

    private fun JsonObject.str(key: String) = (get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun JsonObject.int(key: String) = (get(key) as? JsonPrimitive)?.intOrNull
}
