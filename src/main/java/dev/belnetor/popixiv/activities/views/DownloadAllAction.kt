/*
 * Click handler that downloads every page of an illustration by calling downloadPage once per
 * page, in list order, with one shared SaveViewModel.
 */
package dev.belnetor.popixiv.activities.views

import dev.belnetor.popixiv.activities.components.SaveViewModel
import dev.belnetor.popixiv.api.Illust

internal class DownloadAllAction(
    private val illust: Illust,
    private val saveViewModel: SaveViewModel
) : () -> Unit {
    override fun invoke() {
        for (page in illust.pages) {
            downloadPage(saveViewModel, page)
        }
    }
}
