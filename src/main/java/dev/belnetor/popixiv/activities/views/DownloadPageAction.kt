/*
 * Click handler that saves a single illustration page through downloadPage, the same helper the
 * download-all action calls for each page.
 */
package dev.belnetor.popixiv.activities.views

import dev.belnetor.popixiv.activities.components.SaveViewModel
import dev.belnetor.popixiv.api.IllustPage

internal class DownloadPageAction(private val saveViewModel: SaveViewModel, private val page: IllustPage) : () -> Unit {
    override fun invoke() {
        downloadPage(saveViewModel, page)
    }
}
