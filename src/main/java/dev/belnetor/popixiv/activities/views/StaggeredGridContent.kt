/*
 * Fills a lazy staggered grid the same way as the plain grid content. Each date group, taken in
 * map order, may get a header and then one cell per illustration. A loader follows while the
 * fetcher is not done. Headers and the loader use StaggeredGridItemSpan.FullLine rather than span
 * objects.
 */
package dev.belnetor.popixiv.activities.views

import android.content.Context
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.api.Illust

internal class StaggeredGridContent(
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
) : (LazyStaggeredGridScope) -> Unit {
    /**
     * with makes the staggered scope the receiver, so the item and items calls below add to this
     * grid; the function returns the block's Unit.
     */
    override fun invoke(lazyStaggeredGrid: LazyStaggeredGridScope) = with(lazyStaggeredGrid) {
        // index counts groups, not illustrations; the same index is handed to DateHeader with each
        // header.
        illustGroups.onEachIndexed { index, (date, group) ->
            // The first group gets no header of its own
            if (showDates && index > 0) {
                // FullLine makes the header cross every lane, so each new date starts below all
                // cells of the previous group.
                item(span = StaggeredGridItemSpan.FullLine) {
                    DateHeader(currentDateIndex, date, index)
                }
            }

            // it is the cell's position within this group, from 0 until group.size, not a position
            // in the whole grid.
            items(count = group.size) {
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

        // Checked after all groups so the loader is the final item; once done is true, no loader
        // is added.
        if (!fetcher.done) {
            item(span = StaggeredGridItemSpan.FullLine) {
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
