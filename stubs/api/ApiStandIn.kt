/*
 * Stand-in for the parish web API, which can't be had here: a small HTTP server on loopback that
 * answers the calls of MesstickerApi from a JSON data file written with the API's own field names
 * (gem_*, kan_*, trm_*, nws_*). The file is read anew on every request, so records added to it show
 * up at the next call. A date may be written relative to the time of the request, as "now+26h",
 * "now-30m" or "now+2d". The parish image is answered with the placeholder picture parish.png.
 *
 * Run alone: ApiStandInKt <data file> [port]; the app is pointed at it by the system property
 * messticker.api.address.
 */
package apistandin

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class ApiStandIn(private val dataFile: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val moshi = Moshi.Builder().build()
    private val dataAdapter = moshi.adapter<Map<String, List<Map<String, Any?>>>>(Types.newParameterizedType(
        Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, Map::class.java)))
    private val listAdapter = moshi.adapter<List<Map<String, Any?>>>(Types.newParameterizedType(List::class.java, Map::class.java))

    /** The query strings of the requests answered so far, in order. */
    val requests = CopyOnWriteArrayList<String>()

    val address: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    fun start(): ApiStandIn = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val rawQuery = exchange.requestURI.rawQuery ?: ""
        requests += URLDecoder.decode(rawQuery, "UTF-8")
        val query = rawQuery.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val data = load()
        val parishId = query["c"]
        val channelsOfParish = records(data, "channels").filter { text(it["kan_gemeindeid"]) == parishId }
        val channelId = query["k"]
        val channelBelongsToParish = channelsOfParish.any { text(it["kan_id"]) == channelId }
        val parishes = records(data, "parishes").filter { text(it["gem_id"]) == parishId }
        when {
            query["m"] != "api2" || parishId == null -> send(exchange, 400, "text/plain", "unknown call".toByteArray())
            query["l"] == "'b'" ->
                if (parishes.isEmpty()) send(exchange, 404, "text/plain", "no such parish".toByteArray())
                else send(exchange, 200, "image/png", File(dataFile.absoluteFile.parentFile, "parish.png").readBytes())
            query["s"] == "all" -> sendJson(exchange, parishes)
            channelId == "all" -> sendJson(exchange, channelsOfParish)
            query["t"] == "'a'" && channelId != null ->
                sendJson(exchange, records(data, "appointments").filter { channelBelongsToParish && text(it["trm_kanalid"]) == channelId })
            query["t"] == "'t'" && channelId != null ->
                sendJson(exchange, records(data, "textMessages").filter { channelBelongsToParish && text(it["nws_kanalid"]) == channelId })
            else -> send(exchange, 400, "text/plain", "unknown call".toByteArray())
        }
    }

    private fun load(): Map<String, List<Map<String, Any?>>> = dataAdapter.fromJson(dataFile.readText()) ?: emptyMap()

    private fun records(data: Map<String, List<Map<String, Any?>>>, kind: String): List<Map<String, Any?>> =
        (data[kind] ?: emptyList()).map { record -> record.mapValues { (_, value) -> resolveDate(value) } }

    /** Numbers come back from the file as doubles; ids are compared as the text the app sends. */
    private fun text(value: Any?): String? =
        if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else value?.toString()

    private fun resolveDate(value: Any?): Any? {
        val match = (value as? String)?.let { RELATIVE_DATE.matchEntire(it) } ?: return value
        val amount = match.groupValues[1].toLong()
        val unitMillis = when (match.groupValues[2]) { "d" -> 86_400_000L; "h" -> 3_600_000L; else -> 60_000L }
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).format(Date(System.currentTimeMillis() + amount * unitMillis))
    }

    private fun sendJson(exchange: HttpExchange, records: List<Map<String, Any?>>) =
        send(exchange, 200, "application/json; charset=utf-8", listAdapter.toJson(records).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        private val RELATIVE_DATE = Regex("now([+-]\\d+)([dhm])")
    }
}

fun main(args: Array<String>) {
    val standIn = ApiStandIn(File(args[0]), args.getOrNull(1)?.toInt() ?: 8080).start()
    println("API stand-in serving ${args[0]} at ${standIn.address}")
}
