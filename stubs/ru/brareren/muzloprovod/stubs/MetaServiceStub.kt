// Stand-in for the muzloprovod-meta rating service, which is the app maker's own server and can't
// be had. Written from the app's calls (data/network/MetaApi.kt and its request and response
// classes) only: it keeps everything in memory and answers on 127.0.0.1. Tests start it in-process;
// a person can run it alone: main(port, token).
package ru.brareren.muzloprovod.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * In-memory rating service: sources with their addresses, and one rating per source and track with
 * a version and an origin. Every call but health needs `Authorization: Bearer <token>`.
 */
class MetaServiceStub private constructor(private val server: HttpServer, private val token: String) {
    private class Source(val id: String, val name: String, var addresses: List<String>)
    private class Rating(val trackId: String, val rating: String, val version: Long, val createdAt: String, val updatedAt: String)
    private class Failure(val status: Int, val code: String, message: String) : Exception(message)

    private val sources = linkedMapOf<String, Source>()
    private val ratings = mutableMapOf<Pair<String, String>, Rating>()

    val port: Int get() = server.address.port
    /** The base URL to type into the app's meta settings. */
    val url: String get() = "http://127.0.0.1:$port/"

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) = synchronized(this) {
        try {
            // Split before decoding, so that a track id holding '/' stays one segment.
            val path = exchange.requestURI.rawPath.removePrefix("/api/v1/").trimEnd('/').split('/')
                .map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
            val method = exchange.requestMethod
            if (method == "GET" && path == listOf("health")) return@synchronized answer(exchange, 200, buildJsonObject { put("status", "ok") })
            if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") throw Failure(401, "UNAUTHORIZED", "Invalid API token")
            val body = exchange.requestBody.readBytes().decodeToString().let { if (it.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(it).jsonObject }
            val result: JsonElement? = when {
                method == "POST" && path == listOf("sources") -> create(body)
                method == "GET" && path == listOf("sources") -> JsonArray(sources.values.map(::json))
                method == "POST" && path == listOf("sources", "resolve") -> resolveSource(body.text("address"))
                method == "GET" && path.size == 2 && path[0] == "sources" -> json(source(path[1]))
                method == "PATCH" && path.size == 2 && path[0] == "sources" -> updateAddresses(source(path[1]), body)
                method == "POST" && path == listOf("ratings", "resolve") -> resolveRatings(body)
                method == "PUT" && path.size == 5 && path[0] == "sources" && path[2] == "tracks" -> {
                    val sourceId = source(path[1]).id
                    json(sourceId, write(sourceId, path[3], body.text("rating")))
                }
                method == "DELETE" && path.size == 5 && path[0] == "sources" && path[2] == "tracks" -> {
                    ratings.remove(source(path[1]).id to path[3]); null
                }
                method == "PUT" && path == listOf("ratings", "batch") -> batch(body)
                method == "POST" && path == listOf("ratings", "batch", "delete") -> {
                    val sourceId = source(body.text("sourceId")).id
                    ids(body["trackIds"]!!.jsonArray.map { it.jsonPrimitive.content }).forEach { ratings.remove(sourceId to it) }; null
                }
                else -> throw Failure(404, "NOT_FOUND", "No such endpoint")
            }
            answer(exchange, if (result == null) 204 else if (method == "POST" && path == listOf("sources")) 201 else 200, result)
        } catch (failure: Failure) {
            answer(exchange, failure.status, buildJsonObject { put("code", failure.code); put("message", failure.message) })
        } catch (error: Exception) {
            answer(exchange, 400, buildJsonObject { put("code", "BAD_REQUEST"); put("message", error.toString()) })
        }
    }

    private fun create(body: JsonObject): JsonElement {
        val addresses = body["addresses"]!!.jsonArray.map { it.jsonPrimitive.content.trimEnd('/') }.distinct()
        conflict(addresses, null)
        val source = Source(UUID.randomUUID().toString(), body.text("name"), addresses)
        sources[source.id] = source
        return json(source)
    }

    private fun updateAddresses(source: Source, body: JsonObject): JsonElement {
        val addresses = body["addresses"]!!.jsonArray.map { it.jsonPrimitive.content.trimEnd('/') }.distinct()
        conflict(addresses, source.id)
        source.addresses = addresses
        return json(source)
    }

    /** An address belongs to one source only. */
    private fun conflict(addresses: List<String>, owner: String?) {
        if (sources.values.any { it.id != owner && it.addresses.any(addresses::contains) }) {
            throw Failure(409, "SOURCE_ADDRESS_CONFLICT", "Address is registered for another source")
        }
    }

    private fun resolveSource(address: String): JsonElement {
        val source = sources.values.firstOrNull { address.trimEnd('/') in it.addresses }
            ?: throw Failure(404, "SOURCE_NOT_FOUND", "No source has this address")
        return buildJsonObject { put("sourceId", source.id); put("name", source.name) }
    }

    private fun source(id: String) = sources[id] ?: throw Failure(404, "SOURCE_NOT_FOUND", "Unknown source")

    /** Every requested track comes back, unrated ones as UNKNOWN with no version. */
    private fun resolveRatings(body: JsonObject): JsonElement {
        val sourceId = source(body.text("sourceId")).id
        val requested = body["tracks"]!!.jsonArray.map { it.jsonObject.text("trackId") }
        return buildJsonObject {
            put("ratings", JsonArray(ids(requested).map { trackId ->
                ratings[sourceId to trackId]?.let { json(sourceId, it) }
                    ?: buildJsonObject { put("trackId", trackId); put("rating", "UNKNOWN"); put("sourceId", sourceId) }
            }))
        }
    }

    private fun batch(body: JsonObject): JsonElement {
        val sourceId = source(body.text("sourceId")).id
        val trackIds = ids(body["tracks"]!!.jsonArray.map { it.jsonObject.text("trackId") })
        val rating = body.text("rating")
        return buildJsonObject { put("ratings", JsonArray(trackIds.map { json(sourceId, write(sourceId, it, rating)) })) }
    }

    /** Batches take 1 to 1000 ids; repeated ids count once, in first-seen order. */
    private fun ids(trackIds: List<String>): List<String> {
        if (trackIds.size !in 1..1000 || trackIds.any { it.isBlank() }) throw Failure(400, "INVALID_TRACK_IDS", "1 to 1000 track ids")
        return trackIds.distinct()
    }

    private fun write(sourceId: String, trackId: String, rating: String): Rating {
        if (rating != "SAFE" && rating != "EXPLICIT") throw Failure(400, "INVALID_RATING", "SAFE or EXPLICIT")
        val old = ratings[sourceId to trackId]
        val now = Instant.now().toString()
        return Rating(trackId, rating, (old?.version ?: 0L) + 1, old?.createdAt ?: now, now).also { ratings[sourceId to trackId] = it }
    }

    private fun json(source: Source) = buildJsonObject {
        put("sourceId", source.id); put("name", source.name); put("addresses", JsonArray(source.addresses.map(::JsonPrimitive)))
    }

    private fun json(sourceId: String, rating: Rating) = buildJsonObject {
        put("trackId", rating.trackId); put("rating", rating.rating); put("origin", "MANUAL"); put("version", rating.version)
        put("updatedAt", rating.updatedAt); put("sourceId", sourceId); put("createdAt", rating.createdAt)
    }

    private fun JsonObject.text(name: String) = this[name]!!.jsonPrimitive.content

    private fun answer(exchange: HttpExchange, status: Int, body: JsonElement?) {
        val bytes = body?.takeIf { it != JsonNull }?.toString()?.encodeToByteArray()
        if (bytes == null) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
    }

    companion object {
        /** Listens on 127.0.0.1 at [port]; 0 takes any free port. */
        fun start(port: Int = 0, token: String): MetaServiceStub {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return MetaServiceStub(server, token).also { stub ->
                server.createContext("/api/v1/") { stub.handle(it) }
                server.start()
            }
        }

        /** Arguments: port (default 8099) and token (default "secret"). */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = start(args.getOrNull(0)?.toInt() ?: 8099, args.getOrNull(1) ?: "secret")
            println("Meta service stand-in on ${stub.url}")
        }
    }
}
