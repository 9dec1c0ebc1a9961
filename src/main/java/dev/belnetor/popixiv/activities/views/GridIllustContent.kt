/*
 * Renders one illustration cell of a date group as a composable lambda taking the item scope and a
 * cell index. It looks up group[index] and hands that pair to gridIllust, together with the stored
 * stagger and gap states, view model, fetcher key, navigation controller and fetcher. The item
 * scope is not used.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.api.Illust

internal class GridIllustContent(
    private val group: List<Pair<Int, Illust>>,
    private val stagger: MutableState<Boolean>,
    private val fetcherViewModel: FetcherViewModel,
    private val fetcherKey: String,
    private val navController: NavController,
    private val fetcher: IllustFetcher<*>,
    private val gap: MutableState<Int>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    /**
     * index must lie in 0 until group.size; the list lookup throws IndexOutOfBoundsException
     * otherwise.
     */
    @Composable
    override fun invoke(lazyGridItemScope: LazyGridItemScope, index: Int) = gridIllust(
        stagger = stagger,
        viewModel = fetcherViewModel,
        fetcherKey = fetcherKey,
        navController = navController,
        fetcher = fetcher,
        gap = gap,
        group[index]
    )
}
