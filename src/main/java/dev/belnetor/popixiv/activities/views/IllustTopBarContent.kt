/*
 * Draws a top app bar whose content comes from IllustTopBarActions. That content is built from the
 * same navigation, fetcher, illustration, save and download state passed to this class.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import dev.belnetor.popixiv.activities.components.SaveViewModel
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.api.Illust

internal class IllustTopBarContent(
    private val navController: NavController,
    private val fetcherViewModel: FetcherViewModel,
    private val illust: Illust,
    private val saveViewModel: SaveViewModel,
    private val allDownloaded: Boolean
) {
    @Composable
    operator fun invoke() {
        TopAppBar(
            content = {
                IllustTopBarActions(
                    navController,
                    fetcherViewModel,
                    illust,
                    saveViewModel,
                    allDownloaded
                )(this)
            }
        )
    }
}
