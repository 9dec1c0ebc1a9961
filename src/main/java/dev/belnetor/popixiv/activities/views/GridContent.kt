/*
 * Fills a lazy vertical grid from illustrations grouped by date string, walking the map in its
 * iteration order. Each group may add a date header item and then adds one cell per illustration.
 * A final loader item follows while the fetcher is not done. Header and loader items take their
 * spans from GridDateHeaderSpan and GridLoaderSpan, and the shared mutable states pass unchanged
 * to DateHeader, gridIllust and loader.
 */
package dev.belnetor.popixiv.activities.views

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.api.Illust

internal class GridContent(
    private val illustGroups: Map<String, List<Pair<Int, Illust>>>,
    private val fetcher: IllustFetcher<*>,
    private val showDates: Boolean,
    private val currentDateIndex: MutableIntState,
    private val stagger: MutableState<Boolean>,
    private val fetcherViewModel: FetcherViewModel,
    private val fetcherKey: String,
    private val navController: NavController,
    private val gap: MutableState<Int>,
    private val showIndicator: Boolean,
    private val context: Context
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyVerticalGrid: LazyGridScope) {
        // index counts groups, not illustrations, so the header at index 1 belongs to the second
        // date, and that index goes to DateHeader.
        illustGroups.onEachIndexed { index, (date, group) ->
            // The first group gets no header of its own
            if (showDates && index > 0) {
                lazyVerticalGrid.item(span = GridDateHeaderSpan) {
                    DateHeader(currentDateIndex, date, index)
                }
            }

            // Each cell gets the pair group[it], with it running from 0 until group.size, so an
            // empty group adds no cells.
            lazyVerticalGrid.items(count = group.size) {
                gridIllust(
                    stagger = stagger,
                    viewModel = fetcherViewModel,
                    fetcherKey = fetcherKey,
                    navController = navController,
                    fetcher = fetcher,
                    gap = gap,
                    group[it]
                )
            }
        }

        // Added after every group so the loader is the last item; once done is true, the grid ends
        // at the final illustration.
        if (!fetcher.done) {
            lazyVerticalGrid.item(span = GridLoaderSpan) {
                loader(
                    showIndicator = showIndicator,
                    viewModel = fetcherViewModel,
                    fetcherKey = fetcherKey,
                    context = context
                )
            }
        }
    }
}
