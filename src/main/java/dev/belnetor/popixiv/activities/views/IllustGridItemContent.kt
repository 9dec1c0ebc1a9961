/*
 * Builds an indexed staggered-grid item lambda that renders one illustration from a date group. It
 * forwards the shared stagger and gap state, the fetcher with its view model and key, and the
 * navigation controller to gridIllust.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.api.Illust

/**
 * The grid must call the lambda with an index inside the bounds of group, because group[index]
 * throws otherwise; the selected pair is passed whole.
 */
internal fun IllustGridItemContent(
    group: List<Pair<Int, Illust>>,
    stagger: MutableState<Boolean>,
    fetcherViewModel: FetcherViewModel,
    fetcherKey: String,
    navController: NavController,
    fetcher: IllustFetcher<*>,
    gap: MutableState<Int>
): @Composable LazyStaggeredGridItemScope.(Int) -> Unit = { index ->
    gridIllust(
        stagger,
        fetcherViewModel,
        fetcherKey,
        navController,
        fetcher,
        gap,
        group[index]
    )
}
