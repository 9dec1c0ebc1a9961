package dev.belnetor.popixiv.activities.viewModels

import dev.belnetor.popixiv.api.Illust
import dev.belnetor.popixiv.api.IllustList
import dev.belnetor.popixiv.api.PixivApi
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * A list of illusts fetched page by page. meta says where the next page starts; currentIndex is
 * the illust the gallery opens at.
 */
data class IllustFetcher<T>(
    val meta: T,
    val illusts: List<Illust> = listOf(),
    val done: Boolean = false,
    val currentIndex: Int = 0,
    // The meta of the first page, from any meta of the same list
    private val start: (T) -> T,
    // The next page and the meta after it (null at the end), or null when nothing can be fetched
    private val page: suspend (T) -> Pair<List<Illust>, T?>?,
) {
    suspend fun fetch(): IllustFetcher<T> {
        if (done) return this
        // A null page (no user id yet) returns the fetcher unchanged and not done, so a later
        // fetch can still run.
        val (more, next) = page(meta) ?: return this
        // E.g. 30 illusts plus a page of 30 with a next_url give 60 and the meta parsed from that
        // url; without a next_url the old meta stays and done becomes true.
        return copy(meta = next ?: meta, illusts = illusts + more, done = next == null)
    }

    fun reset() = copy(meta = start(meta), illusts = listOf(), done = false, currentIndex = 0)

    companion object {
        private fun IllustList.next(param: String) = next_url?.toHttpUrl()?.queryParameter(param)

        fun user(meta: UserMeta) = IllustFetcher(meta, start = { UserMeta(it.userId) }, page = {
            it.userId?.let { id ->
                val list = PixivApi.instance.getUserIllusts(id, it.offset)
                list.illusts to list.next("offset")?.let { o -> UserMeta(id, o.toInt()) }
            }
        })

        fun bookmark(meta: BookmarkMeta) =
            IllustFetcher(meta, start = { BookmarkMeta(it.restrict, it.userId) }, page = {
                it.userId?.let { id ->
                    val list = PixivApi.instance.getUserBookmarks(id, it.restrict, it.maxId)
                    list.illusts to list.next("max_bookmark_id")
                        ?.let { max -> BookmarkMeta(it.restrict, id, max.toLong()) }
                }
            })
    }
}
