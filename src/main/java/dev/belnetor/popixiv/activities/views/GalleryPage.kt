/*
 * Renders one pager page as an IllustView for the illustration at the same index in the fetcher's
 * list. When the last page is composed, it asks the view model to load more.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavController

import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.api.Illust

internal class GalleryPage(
    private val pagerState: PagerState,
    private val navController: NavController,
    private val fetcher: IllustFetcher<*>,
    private val fetcherViewModel: FetcherViewModel,
    private val fetcherKey: String
) {
    @Composable
    operator fun invoke(_pagerScope: PagerScope, index: Int) {
        if (index == pagerState.pageCount - 1) {
            // Trigger data fetching if at last page
            LaunchedEffect("fetchMore") {
                fetcherViewModel.fetch(fetcherKey)
            }
        }
        // The index must lie within fetcher.illusts, so the pager's page count has to match that
        // list's size.
        IllustView(navController, fetcher.illusts[index])
    }
}
