// Stand-in for the app's backend: answers m3.ApiService from the request, its state and a data folder
// (category folders of .txt articles, config.properties).
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Properties
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class Backend(val dir: File) {
    val codes = HashMap<String, String>()
    val emails = HashMap<String?, String>()
    val records = ArrayList<Map<String, String>>()
    var user: String? = null
    var last = ""

    fun start(port: Int): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply { createContext("/", ::handle); start() }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&")
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        last = exchange.requestURI.path.trim('/')
        val body = try {
            if (last == "download") articles(query["cateId"]).joinToString("\n") { it.readText() }
            else Gson().toJson(mapOf("code" to 200, "msg" to "ok", "data" to answer(query, exchange)))
        } catch (e: Exception) {
            Gson().toJson(mapOf("code" to 400, "msg" to e.message))
        }.toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun answer(query: Map<String, String>, exchange: HttpExchange): Any? = when (last) {
        "sendCode" -> query["phone"].orEmpty().also {
            require(it.isNotBlank()) { "phone is empty" }
            codes[it] = "${(100000..999999).random()}"
            println("SMS to $it: ${codes[it]}")
        }
        "login" -> query["phone"].also {
            require(it != null && codes[it] == query["code"]) { "wrong code" }
            codes.remove(it)
            user = it
        }.let { mapOf("token" to UUID.randomUUID(), "phone" to it) }
        "temp" -> UUID.randomUUID()
        "device" -> mapOf("ip" to exchange.remoteAddress.address.hostAddress, "userAgent" to exchange.requestHeaders.getFirst("User-Agent"))
        "signOut" -> requireNotNull(user) { "not logged in" }.also { user = null }
        "sysConfig" -> Properties().apply { File(dir, "config.properties").reader().use(::load) }
        "fetch" -> (query + ("no" to "${records.size + 1}")).also { records += it }
        "getUserInfo" -> mapOf("phone" to user, "email" to emails[user])
        "getCategories" -> mapOf("list" to categories().mapIndexed { i, it -> mapOf("id" to i + 1, "name" to it.name) })
        "getArticle" -> mapOf("list" to articles(query["cateId"]).map(::info))
        "getArticleInfo" -> article(query["id"]).let { info(it) + ("content" to it.readText()) }
        "bindEmail" -> query["email"].orEmpty().also {
            require("@" in it) { "invalid email" }
            emails[requireNotNull(user) { "not logged in" }] = it
        }
        "sendZip" -> {
            val email = requireNotNull(emails[user]) { "no email bound" }
            val article = article(query["id"])
            val zip = File(dir, "outbox/$email-${query["id"]}.zip").apply { parentFile.mkdirs() }
            ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry(article.name)); it.write(article.readBytes()) }
            zip.name
        }
        else -> error("no endpoint $last")
    }

    private fun categories() = dir.listFiles { f -> f.isDirectory && f.name != "outbox" }!!.sorted()

    private fun articles(cateId: String?) = categories()[cateId!!.toInt() - 1].listFiles { f -> f.extension == "txt" }!!.sorted()

    private fun all() = categories().indices.flatMap { articles("${it + 1}") }

    private fun article(id: String?) = all()[id!!.toInt() - 1]

    private fun info(article: File) = mapOf("id" to all().indexOf(article) + 1, "title" to article.nameWithoutExtension)
}

fun main(args: Array<String>) {
    Backend(File(args[1])).start(args[0].toInt())
}
