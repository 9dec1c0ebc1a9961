// Stand-in for Pixiv's app API, its sign-in endpoint and its image host, which can't be reached
// here: one HTTP server on a loopback port, run in-process by the tests and the start command,
// with its users, illusts, bookmarks and follows kept in memory. SauceNaoStub.kt adds SauceNAO's
// search to the same server.
package stubs

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object PixivStub {
    const val REFRESH_TOKEN = "stub-refresh-token"
    const val ME = 1001L
    /**
     * Pages hold three illusts here, whereas Pixiv's app API returns 30 a page, so even short
     * lists span several pages.
     */
    const val PAGE_SIZE = 3

    class User(val id: Long, val name: String, val account: String)
    class Illust(val id: Long, val title: String, val user: Long, val day: Int, val pages: Int, val r18: Boolean)
    class Bookmark(val id: Long, val user: Long, val illust: Long, val restrict: String)

    val users = listOf(User(ME, "Mei Tanaka", "mei"), User(2002, "Kaito Mori", "kaito"), User(3003, "Quiet Sato", "quiet"))
    lateinit var illusts: List<Illust>
    val bookmarks = mutableListOf<Bookmark>()
    val follows = mutableSetOf<Long>()
    @Volatile var accessToken: String? = null
    // While true, every connection is dropped unanswered, as when the network is down.
    @Volatile var down = false
    // The paths asked for, in order
    val requested = CopyOnWriteArrayList<String>()
    private var tokens = 0
    private val gson = GsonBuilder().serializeNulls().create()

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex -> ex.use { answer(it) } }
            executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            start()
        }
    }
    val url get() = "http://${server.address.hostString}:${server.address.port}/"

    // Starts the server once, sets its data anew and points the app's settings at it.
    fun start(): String {
        val titles = listOf("Sea at dawn", "Paper cranes", "Night market", "Red bridge", "Snow field",
            "Lantern", "Old tram", "Cat nap", "Morning tea", "Rooftops", "Rain", "Fox shrine")
        illusts = titles.mapIndexed { i, title ->
            val mine = i >= 8
            val n = if (mine) i - 8 else i
            Illust(if (mine) 201L + n else 101L + n, title, if (mine) ME else 2002, n / 2, n % 3 + 1, title == "Night market")
        }
        bookmarks.clear()
        listOf(101L, 103, 105, 107).forEach { bookmark(ME, it, "public") }
        bookmark(ME, 102, "private")
        bookmark(2002, 201, "public")
        follows.clear()
        accessToken = null
        down = false
        requested.clear()
        SauceNaoStub.searches.set(0)
        System.setProperty("pixiv.api.url", url)
        System.setProperty("pixiv.auth.url", url + "auth/token")
        System.setProperty("saucenao.url", url)
        return url
    }

    private fun bookmark(user: Long, illust: Long, restrict: String) {
        bookmarks.removeIf { it.user == user && it.illust == illust }
        bookmarks.add(0, Bookmark((bookmarks.maxOfOrNull { it.id } ?: 0) + 1, user, illust, restrict))
    }

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path
        requested.add(path)
        if (down) throw IOException("network down")
        val q = query(ex.requestURI.rawQuery) +
            if (ex.requestMethod == "POST") query(ex.requestBody.readBytes().decodeToString()) else mapOf()
        val authorized = ex.requestHeaders.getFirst("Authorization") == "Bearer $accessToken"
        // The image host and the search take no lock: the search fetches an image from this server.
        if (path.startsWith("/img/")) return image(path)?.let { send(ex, 200, it, "image/png") } ?: json(ex, mapOf("error" to "not found"), 404)
        if (path == "/search.php") return SauceNaoStub.search(ex, q)
        synchronized(this) {
            when {
                path == "/auth/token" ->
                    if (q["grant_type"] == "refresh_token" && q["refresh_token"] == REFRESH_TOKEN) {
                        accessToken = "access-${++tokens}"
                        json(ex, mapOf("access_token" to accessToken, "refresh_token" to REFRESH_TOKEN,
                            "expires_in" to 3600, "user" to user(ME)))
                    } else json(ex, mapOf("error" to "invalid_grant"), 400)
                !authorized -> json(ex, mapOf("error" to mapOf("message" to "Error occurred at the OAuth process.")), 400)
                else -> api(ex, path, q)
            }
        }
    }

    private fun api(ex: HttpExchange, path: String, q: Map<String, String>) {
        val userId = q["user_id"]?.toLong()
        when (path) {
            "/v1/user/detail" -> json(ex, mapOf("user" to user(userId!!)), if (users.any { it.id == userId }) 200 else 404)
            "/v1/user/illusts" -> {
                val all = illusts.filter { it.user == userId }
                val offset = q["offset"]?.toInt() ?: 0
                val next = offset + PAGE_SIZE
                page(ex, all.drop(offset).take(PAGE_SIZE), if (next < all.size) "${url}v1/user/illusts?user_id=$userId&offset=$next" else null)
            }
            "/v1/user/bookmarks/illust" -> {
                val restrict = q["restrict"] ?: "public"
                // Only the signed-in user sees their private bookmarks.
                val all = bookmarks.filter { it.user == userId && it.restrict == restrict && (restrict == "public" || userId == ME) }
                    .filter { b -> q["max_bookmark_id"]?.let { b.id <= it.toLong() } ?: true }
                val next = all.getOrNull(PAGE_SIZE)?.let { "${url}v1/user/bookmarks/illust?user_id=$userId&restrict=$restrict&max_bookmark_id=${it.id}" }
                page(ex, all.take(PAGE_SIZE).map { b -> illusts.first { it.id == b.illust } }, next)
            }
            "/v2/illust/bookmark/add" -> { bookmark(ME, q["illust_id"]!!.toLong(), q["restrict"] ?: "public"); json(ex, mapOf<String, Any>()) }
            "/v1/illust/bookmark/delete" -> { bookmarks.removeIf { it.user == ME && it.illust == q["illust_id"]!!.toLong() }; json(ex, mapOf<String, Any>()) }
            "/v1/user/follow/add" -> { follows.add(userId!!); json(ex, mapOf<String, Any>()) }
            "/v1/user/follow/delete" -> { follows.remove(userId!!); json(ex, mapOf<String, Any>()) }
            else -> json(ex, mapOf("error" to "not found"), 404)
        }
    }

    private fun user(id: Long) = users.first { it.id == id }.let {
        mapOf("id" to it.id, "name" to it.name, "account" to it.account, "is_followed" to (it.id in follows),
            "profile_image_urls" to mapOf("medium" to "${url}img/user/${it.id}.png"))
    }

    private fun illust(it: Illust): Map<String, Any?> {
        fun urls(p: Int) = mapOf("square_medium" to "${url}img/large/${it.id}_p$p.png",
            "large" to "${url}img/large/${it.id}_p$p.png", "original" to "${url}img/original/${it.id}_p$p.png")
        return mapOf("id" to it.id, "title" to it.title, "type" to "illust", "page_count" to it.pages,
            "caption" to "<b>${it.title}</b> &amp; ${it.pages} page(s)<br />Drawn by ${users.first { u -> u.id == it.user }.name}",
            "create_date" to "2024-03-%02dT12:00:00+09:00".format(20 - it.day),
            "user" to user(it.user), "is_bookmarked" to bookmarks.any { b -> b.user == ME && b.illust == it.id },
            "tags" to listOfNotNull(mapOf("name" to "風景", "translated_name" to "landscape"),
                mapOf("name" to "オリジナル", "translated_name" to "original"),
                if (it.r18) mapOf("name" to "R-18", "translated_name" to null) else null),
            "image_urls" to urls(0).minus("original"),
            "meta_single_page" to if (it.pages == 1) mapOf("original_image_url" to urls(0)["original"]) else mapOf(),
            "meta_pages" to if (it.pages == 1) listOf() else (0 until it.pages).map { p -> mapOf("image_urls" to urls(p)) })
    }

    private fun page(ex: HttpExchange, list: List<Illust>, next: String?) =
        json(ex, mapOf("illusts" to list.map(::illust), "next_url" to next))

    // Every image the host serves: (path, colour). Each illust page and user gets its own colour.
    val images: List<Pair<String, Color>>
        get() = (illusts.flatMap { i -> (0 until i.pages).map { "${i.id}_p$it.png" } } + users.map { "${it.id}.png" })
            .mapIndexed { k, name -> name to Color.getHSBColor((k * 0.618f) % 1f, 0.6f, 0.9f) }

    fun png(color: Color, height: Int): ByteArray {
        val img = BufferedImage(60, height, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { this.color = color; fillRect(0, 0, 60, height) }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun image(path: String): ByteArray? {
        val name = path.substringAfterLast('/')
        // Heights differ, so that a staggered grid shows it.
        val height = 60 + 20 * (name.substringBefore('.').split("_p").sumOf { it.toInt() } % 3)
        return images.firstOrNull { it.first == name }?.let { png(it.second, height) }
    }

    fun query(s: String?) = s.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    fun json(ex: HttpExchange, body: Any, code: Int = 200) =
        send(ex, code, gson.toJson(body).toByteArray(), "application/json")

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }
}
