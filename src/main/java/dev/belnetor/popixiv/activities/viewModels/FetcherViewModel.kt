package dev.belnetor.popixiv.activities.viewModels

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel

/**
 * A stack of fetcher maps: the base one holds the signed-in user's lists, and each user page opened
 * on top pushes that user's. Screens read the top map in composition, so they follow its changes.
 */
class FetcherViewModel : ViewModel() {
    private val stack = mutableStateListOf<Map<String, IllustFetcher<*>>>(
        mapOf(
            "user" to IllustFetcher.user(UserMeta()),
            "bookmark" to IllustFetcher.bookmark(BookmarkMeta("public")),
        )
    )

    /**
     * getValue throws when the top map lacks key; the base map holds only "user" and "bookmark".
     */
    operator fun get(key: String) = stack.last().getValue(key)

    fun push(fetchers: Map<String, IllustFetcher<*>>) {
        stack.add(fetchers)
    }

    fun pop() {
        // Popping the base map would leave the stack empty and make get throw.
        stack.removeAt(stack.lastIndex)
    }

    fun updateLast(key: String, update: IllustFetcher<*>.() -> IllustFetcher<*>) {
        stack[stack.lastIndex] = stack.last() + (key to get(key).update())
    }

    fun reset(key: String) = updateLast(key) { reset() }

    /**
     * Appends the next page to the fetcher in the map that was on top when the fetch began. The
     * page is dropped when that fetcher was reset, switched or already advanced meanwhile.
     */
    suspend fun fetch(key: String) {
        val level = stack.lastIndex
        val before = get(key)
        val fetched = before.fetch()
        val now = stack.getOrNull(level)?.get(key)
        // Identity, not equality: reset() builds a new meta that may be equal in value but must
        // still count as a change.
        if (now?.meta === before.meta)
            // currentIndex comes from the current fetcher, so a tap made during the fetch is kept.
            stack[level] = stack[level] + (key to fetched.copy(currentIndex = now.currentIndex))
    }
}
