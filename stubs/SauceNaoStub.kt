// Stand-in for SauceNAO's search by image url, which can't be reached here. It refuses a request
// without an api key, fetches the image at the given url, and ranks every image that PixivStub
// serves by how close its mean colour is to that image's.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlin.math.sqrt

object SauceNaoStub {
    // Searches received, refused ones included
    val searches = AtomicInteger()

    fun search(ex: HttpExchange, q: Map<String, String>) {
        searches.incrementAndGet()
        if (q["api_key"].isNullOrBlank())
            return PixivStub.json(ex, mapOf("header" to mapOf("status" to -2, "message" to "api key required")), 403)
        val wanted = mean(ImageIO.read(URL(q["url"])))
        val results = PixivStub.images.filter { '_' in it.first }.map { (name, color) ->
            // A served image is one solid colour, so its pixels' mean is that colour.
            val c = listOf(color.red, color.green, color.blue).map { it.toDouble() }
            val distance = sqrt((0..2).sumOf { (wanted[it] - c[it]).let { d -> d * d } }) / sqrt(3.0 * 255 * 255)
            name to 100 * (1 - distance)
        }.sortedByDescending { it.second }.take(6).map { (name, similarity) ->
            mapOf("header" to mapOf("similarity" to "%.2f".format(similarity), "index_id" to 5,
                "thumbnail" to "${PixivStub.url}img/large/$name"),
                "data" to mapOf("pixiv_id" to name.substringBefore('_').toLong()))
        }
        PixivStub.json(ex, mapOf("header" to mapOf("status" to 0, "results_returned" to results.size), "results" to results))
    }

    // Mean red, green and blue of an image's pixels
    private fun mean(img: BufferedImage): List<Double> {
        val pixels = (0 until img.width).flatMap { x -> (0 until img.height).map { y -> Color(img.getRGB(x, y)) } }
        return listOf<(Color) -> Int>({ it.red }, { it.green }, { it.blue }).map { c -> pixels.map(c).average() }
    }
}
