package dev.belnetor.popixiv.activities.views

import androidx.compose.runtime.MutableState
import java.io.IOException
import kotlinx.coroutines.runBlocking
import retrofit2.HttpException

import dev.belnetor.popixiv.api.Illust
import dev.belnetor.popixiv.api.PixivApi

internal class BookmarkToggleAction(
    private val loadingBookmark: MutableState<Boolean>,
    private val illust: Illust,
    private val bookmarked: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Ignores taps while a request is in flight, so a toggle cannot be sent twice.
        if (isLoadingBookmark(loadingBookmark)) {
            return
        }
        setLoadingBookmark(loadingBookmark, true)
        // The network call blocks, so it runs on its own thread instead of the UI thread.
        Thread {
            try {
                runBlocking {
                    if (isBookmarked(bookmarked)) {
                        PixivApi.instance.deleteBookmark(illust.id)
                    } else {
                        PixivApi.instance.addBookmark(illust.id)
                    }
                    // The local state flips only after the request returns without an exception.
                    setBookmarked(bookmarked, !isBookmarked(bookmarked))
                }
            } catch (e: HttpException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Runs after success and after a caught HttpException or IOException, so the button
            // becomes usable again.
            setLoadingBookmark(loadingBookmark, false)
        }.start()
    }

}

private fun isLoadingBookmark(state: MutableState<Boolean>) = state.value

private fun setLoadingBookmark(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isBookmarked(state: MutableState<Boolean>) = state.value

private fun setBookmarked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
