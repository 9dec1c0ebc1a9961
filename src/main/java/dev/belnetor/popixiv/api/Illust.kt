package dev.belnetor.popixiv.api

/**
 * An illust as the Pixiv app API sends it; field names follow its JSON.
 */
data class Illust(
    val id: Long,
    val title: String,
    val caption: String,
    val create_date: String,
    val tags: List<Tag>,
    val user: User,
    val is_bookmarked: Boolean,
    val image_urls: ImageUrls,
    val meta_single_page: MetaSinglePage,
    val meta_pages: List<IllustPage>,
) {
    /**
     * A single-page illust has no meta pages: its one page is made of image_urls and the original
     * url of meta_single_page.
     */
    val pages: List<IllustPage>
        get() = meta_pages.ifEmpty {
            // The built page keeps large from image_urls and takes original from meta_single_page,
            // which may be null; filename then falls back to the large url.
            listOf(IllustPage(image_urls.copy(original = meta_single_page.original_image_url)))
        }
}

/**
 * original may be null, and only large is used to show cards.
 */
data class ImageUrls(val large: String, val original: String?)

data class MetaSinglePage(val original_image_url: String?)

data class IllustPage(val image_urls: ImageUrls) {
    // The name the image host gives the file, e.g. "1234_p0.png"
    val filename: String
        get() = (image_urls.original ?: image_urls.large).substringAfterLast('/')
}

data class Tag(val name: String, val translated_name: String?)

data class User(
    val id: Long,
    val name: String,
    val account: String,
    val profile_image_urls: Map<String, String>,
    val is_followed: Boolean?,
)

data class UserDetail(val user: User)

data class IllustList(val illusts: List<Illust>, val next_url: String?)

data class Auth(val access_token: String, val user: User)
