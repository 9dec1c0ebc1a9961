/*
 * Toggles an illustration's bookmark on the server when used as a click handler. The request runs
 * on a new thread, and the shared bookmarked state flips only after the add or delete call
 * returns. loadingBookmark is a busy flag shared with the caller.
 */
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
        // While a toggle is in flight, further calls return at once instead of sending a second
        // request.
        if (loadingBookmark.value) {
            return
        }
        loadingBookmark.value = true
        Thread {
            try {
                runBlocking {
                    if (bookmarked.value) {
                        PixivApi.instance.deleteBookmark(illust.id)
                    } else {
                        PixivApi.instance.addBookmark(illust.id)
                    }
                    // This is reached only if the call did not throw, so a failed request leaves
                    // the bookmark state as it was.
                    bookmarked.value = !bookmarked.value
                }
            } catch (e: HttpException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Runs after success and after a caught HttpException or IOException, so the button
            // becomes usable again.
            loadingBookmark.value = false
        }.start()
    }

}
