// Stand-in for the app's backend (not part of this repository): a small HTTP server on 127.0.0.1
// that answers the app's API calls from in-memory state seeded from seed.json, and changes that
// state as the real backend would. Class times are counted from the server's clock at start.
package com.fennotra.news.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Each request goes to answer, which splits the path and query and then calls route while holding
 * a lock on the stub, so handlers change the shared records one at a time. Route picks a case from
 * the method, the first path segment and, if there is one, the third: "POST /units/7/activate/"
 * becomes "POST units/activate" with id 7. A null from route becomes a 404. Any exception, such as
 * a path id that is not a number, becomes a 500 with the exception's text as its message. Enroll,
 * activate, reserve and the track delete change the public records in place, so later requests and
 * code holding the stub see the new state. The json helpers build response bodies from those
 * records.
 */
typealias Record = MutableMap<String, JsonElement>

class BackendStub(port: Int = 0) {
    private val seed = Json.parseToJsonElement(BackendStub::class.java.getResource("/seed.json")!!.readText()).jsonObject
    private val started = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    private fun records(key: String) = seed.getValue(key).jsonArray.map { it.jsonObject.toMutableMap() }.toMutableList()

    val user: Record = seed.getValue("user").jsonObject.toMutableMap()
    var features: JsonElement = seed.getValue("features")
    val units = records("units")
    val curricula = records("curricula")
    val privateClasses = records("private_classes")
    val groupClasses = records("group_classes")
    val experience = mutableListOf<JsonElement>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    val url get() = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    private class Answer(val code: Int, val body: JsonElement)

    private fun ok(body: JsonElement = JsonObject(mapOf())) = Answer(200, body)
    private fun error(code: Int, message: String) = Answer(code, JsonObject(mapOf("message" to JsonPrimitive(message))))
    private fun page(items: List<JsonElement>) = ok(JsonObject(mapOf("results" to JsonArray(items))))

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val body = exchange.requestBody.readBytes().decodeToString()
        val answer = runCatching { synchronized(this) { route(exchange.requestMethod, path, query, body) } }
            .getOrElse { error(500, it.toString()) } ?: error(404, "Not found")
        val bytes = answer.body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(method: String, path: List<String>, query: Map<String, String>, body: String): Answer? {
        val id = path.getOrNull(1)
        return when ("$method ${path[0]}" + (path.getOrNull(2)?.let { "/$it" } ?: "")) {
            "GET user" -> ok(JsonObject(user))
            "GET features" -> ok(features)
            "GET curricula" -> when {
                id != null -> curriculum(id.toInt())?.let { ok(curriculumJson(it)) }
                else -> page(curricula.filter { it.bool("public") == (query["public"] == "true") }.map(::curriculumJson))
            }
            "POST curricula/enroll" -> curriculum(id!!.toInt())?.let(::enroll)
            "GET curricula/units" -> curriculum(id!!.toInt())?.let { c -> page(c.getValue("units").jsonArray.mapNotNull { unit(it.jsonPrimitive.int) }.map(::goalJson)) }
            "GET units" -> when (id) {
                null -> page(units.filter { query["catalog"] != "True" || it.bool("catalog") }.map(::goalJson))
                "active" -> page(units.filter { it.bool("active") }.map(::progressJson))
                else -> null
            }
            "GET units/next_lesson" -> unit(id!!.toInt())?.let { ok(JsonObject(mapOf("id" to JsonPrimitive("${it.str("track_id")}-${it.int("completed_lessons_count") + 1}")))) }
            "POST units/activate" -> unit(id!!.toInt())?.let(::activate)
            "DELETE units/tracks" -> unit(id!!.toInt())?.takeIf { it.str("track_id") == path[3] }?.let { it["active"] = JsonPrimitive(false); ok() }
            "GET progress" -> ok(seed.getValue("weekly_progress"))
            "GET private_classes" -> page(privateClasses.filter { end(it).isAfter(Instant.now()) }.sortedBy(::start).take(1).map(::privateClassJson))
            "GET group_classes" -> {
                val from = ((query["page"]?.toInt() ?: 1) - 1) * PAGE_SIZE + (query["offset"]?.toInt() ?: 0)
                page(groupClasses.drop(from).take(PAGE_SIZE).map(::groupClassJson))
            }
            "POST group_classes/reserve" -> groupClass(id!!.toInt())?.let(::reserve)
            "POST group_classes/join" -> groupClass(id!!.toInt())?.let(::join)
            "GET real_media" -> page(seed.getValue("real_media").jsonArray)
            "POST experience" -> ok().also { experience.addAll(Json.parseToJsonElement(body).jsonArray) }
            else -> null
        }
    }

    private fun curriculum(id: Int) = curricula.firstOrNull { it.int("id") == id }
    private fun unit(id: Int) = units.firstOrNull { it.int("unit_id") == id }
    private fun groupClass(id: Int) = groupClasses.firstOrNull { it.int("id") == id }

    /** Enrolling makes the course's units available. */
    private fun enroll(curriculum: Record): Answer {
        if (curriculum.str("status") != "NOT_ENROLLED") return error(400, "You can't enroll in this course")
        curriculum["status"] = JsonPrimitive("ENROLLED")
        curriculum.getValue("units").jsonArray.mapNotNull { unit(it.jsonPrimitive.int) }
            .filter { it.str("status").startsWith("UNAVAILABLE") }
            .forEach { it["status"] = JsonPrimitive("STARTED"); it["catalog"] = JsonPrimitive(true) }
        return ok()
    }

    /** At most three units are active at once. */
    private fun activate(unit: Record): Answer = when {
        unit.bool("active") -> ok()
        unit.str("status").startsWith("UNAVAILABLE") -> error(400, "This unit is locked")
        units.count { it.bool("active") } >= MAX_ACTIVE_UNITS -> error(400, "You already have three active units")
        else -> ok().also { unit["active"] = JsonPrimitive(true) }
    }

    /** Each reservation counts against the user's group-class limit. */
    private fun reserve(gc: Record): Answer = when {
        gc.bool("reserved") -> error(400, "You have reserved this class already")
        user.int("taken_group_classes") >= user.int("group_classes_limit") -> error(400, "You have reached your group class limit")
        else -> {
            gc["reserved"] = JsonPrimitive(true)
            user["taken_group_classes"] = JsonPrimitive(user.int("taken_group_classes") + 1)
            ok(groupClassJson(gc))
        }
    }

    private fun join(gc: Record): Answer = when {
        !gc.bool("reserved") -> error(400, "Reserve this class first")
        !inWindow(gc) -> error(400, "This class can't be joined now")
        else -> ok(JsonObject(mapOf("url" to gc.getValue("join_url"))))
    }

    /** A class can be joined from five minutes before its start until its end. */
    private fun start(c: Record) = started.plus(c.int("starts_in_minutes").toLong(), ChronoUnit.MINUTES)
    private fun end(c: Record) = start(c).plus(c.int("duration").toLong(), ChronoUnit.MINUTES)
    private fun windowStart(c: Record) = start(c).minus(5, ChronoUnit.MINUTES)
    private fun inWindow(c: Record) = Instant.now().let { it.isAfter(windowStart(c)) && it.isBefore(end(c)) }

    private fun progressJson(unit: Record) = json(
        "unit_id" to unit.getValue("unit_id"), "track_id" to unit.getValue("track_id"),
        "unit_title" to unit.getValue("display_name"), "status" to unit.getValue("status"),
        "active" to unit.getValue("active"), "completed_lessons_count" to unit.getValue("completed_lessons_count"))

    private fun goalJson(unit: Record) = json(
        "id" to unit.getValue("id"), "display_name" to unit.getValue("display_name"),
        "description" to unit.getValue("description"), "unit_progresses" to JsonArray(listOf(progressJson(unit))))

    private fun curriculumJson(c: Record) = json(
        "id" to c.getValue("id"), "name" to c.getValue("name"),
        "curriculum_progresses" to JsonArray(listOf(json("curriculum_id" to c.getValue("id"), "status" to c.getValue("status")))))

    private fun privateClassJson(c: Record) = json(
        "teacher" to c.getValue("teacher"), "start_time" to JsonPrimitive(BACKEND_TIME.format(start(c))),
        "duration" to c.getValue("duration"), "focus" to c.getValue("focus"), "join_url" to c.getValue("join_url"))

    private fun groupClassJson(c: Record) = json(
        "id" to c.getValue("id"), "title" to c.getValue("title"), "tutor" to c.getValue("tutor"),
        "supplement" to c.getValue("supplement"), "reserved" to c.getValue("reserved"),
        "date" to JsonPrimitive(DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneOffset.UTC).format(start(c))),
        "time" to JsonPrimitive(DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.UTC).format(start(c))),
        "can_join" to JsonPrimitive(c.bool("reserved") && inWindow(c)),
        "start_of_joining_window" to JsonPrimitive(BACKEND_TIME.format(windowStart(c))),
        "end_of_joining_window" to JsonPrimitive(BACKEND_TIME.format(end(c))))

    private fun json(vararg fields: Pair<String, JsonElement>) = JsonObject(mapOf(*fields))
    private fun Record.str(key: String) = getValue(key).jsonPrimitive.content
    private fun Record.int(key: String) = getValue(key).jsonPrimitive.int
    private fun Record.bool(key: String) = get(key)?.jsonPrimitive?.boolean ?: false

    companion object {
        const val PAGE_SIZE = 20
        const val MAX_ACTIVE_UNITS = 3
        val BACKEND_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)
    }
}
