/*
 * Keeps the set of file names being saved, and starts single-page or whole-illust downloads
 * through the download actions, passing itself along.
 */
package dev.belnetor.popixiv.activities.components

import androidx.lifecycle.ViewModel
import dev.belnetor.popixiv.activities.views.DownloadAllAction
import dev.belnetor.popixiv.activities.views.DownloadPageAction
import dev.belnetor.popixiv.api.Illust
import dev.belnetor.popixiv.api.IllustPage
import kotlinx.coroutines.flow.MutableStateFlow

class SaveViewModel : ViewModel() {
    // File names of the pages being saved
    val saving = MutableStateFlow(setOf<String>())

    fun save(page: IllustPage) = DownloadPageAction(this, page)()

    fun downloadIllust(illust: Illust) = DownloadAllAction(illust, this)()
}
