/*
 * Shows a scrollable grid of illustrations taken from one fetcher in a FetcherViewModel, which is
 * looked up by key and shared through the activity. Illusts are paired with their index in the
 * fetcher's list and grouped by creation day. Each group can get a full-width header whose
 * position sets the day shown in the top bar. Tapping a card stores that index in the fetcher and
 * opens the gallery route. While the fetcher is not done, a trailing loader item starts the next
 * fetch, and pull-to-refresh or a restrict filter change resets the fetcher.
 */
package dev.belnetor.popixiv.activities.views

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.icu.text.SimpleDateFormat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import dev.belnetor.popixiv.activities.LoginActivity
import dev.belnetor.popixiv.activities.components.IllustCard
import dev.belnetor.popixiv.activities.components.Select
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.activities.viewModels.RestrictMeta
import dev.belnetor.popixiv.api.Illust
import dev.belnetor.popixiv.util.Prefs
import retrofit2.HttpException
import java.util.Date
import java.util.Locale
import kotlin.math.max

/**
 * Parses create_date strings with a numeric zone offset after the seconds; the instance is shared
 * at top level by every grid.
 */
val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

/**
 * Builds dd/MM/yyyy from the deprecated Date getters, which read the default time zone. Day 5 of
 * zero-based month 0 gives "05/01/" plus year offset + 1900.
 */
fun dateToString(date: Date): String {
    val day = date.date.toString().padStart(2, '0')
    val month = (date.month + 1).toString().padStart(2, '0')
    val year = date.year + 1900
    return "$day/$month/$year"
}

/**
 * fetcherKey picks the fetcher to show, showDates adds the day headers and the day title, and
 * hasBackButton adds a back arrow that pops the navigation stack.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun IllustGrid(
    fetcherKey: String, navController: NavController,
    modifier: Modifier = Modifier, showDates: Boolean = false, hasBackButton: Boolean = false,
) {
    val context = LocalContext.current
    // Scoped to the current context, which must be a ViewModelStoreOwner, so RestrictFilter and
    // every grid in that activity share this instance.
    val fetcherVM: FetcherViewModel = viewModel(LocalContext.current as ViewModelStoreOwner)
    val fetcher = fetcherVM[fetcherKey]

    var refreshing by rememberSaveable { mutableStateOf(false) }
    // Written by the DateHeaders and read by the top bar. rememberSaveable keeps it across
    // recreation.
    val currentDateIndex = rememberSaveable { mutableIntStateOf(0) }
    // The original position is kept because a tap must record the index in the full list, not
    // within its day group. groupBy keeps first-seen order, so if same-day illusts are not
    // adjacent, they merge into the earlier group.
    val illusts = fetcher.illusts.mapIndexed { i, illust -> i to illust }
        .groupBy { dateToString(dateFormat.parse(it.second.create_date)) }

    // && binds tighter than ||, so this is true while refreshing, or while nothing is loaded yet
    // and more can come.
    val loading = refreshing || !fetcher.done && fetcher.illusts.isEmpty()
    val pullRefreshState = rememberPullRefreshState(loading, {
        fetcherVM.reset(fetcherKey)
    })

    val stagger by Prefs.APPEARANCE_GRID_STAGGER.booleanState()
    val gridGap by Prefs.APPEARANCE_GRID_GAP.intState()
    val cardSize by Prefs.APPEARANCE_CARD_SIZE.intState()

    Scaffold(
        topBar = {
            TopAppBar {
                if (hasBackButton)
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = null)
                    }
                if (showDates)
                    // Falls back to an empty title when the saved index is past the current
                    // groups, for example after a reset empties the list.
                    Text(illusts.keys.elementAtOrNull(currentDateIndex.intValue) ?: "")
                Spacer(Modifier.weight(1f))
                if (fetcher.meta is RestrictMeta) RestrictFilter(fetcherKey)
            }
        },
    ) {
        Box(
            modifier
                .fillMaxSize()
                .padding(it)
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart,
        ) {
            // Both branches emit the same items in the same order; only the grid type and its
            // spacing parameters differ.
            if (stagger) {
                LazyVerticalStaggeredGrid(
                    StaggeredGridCells.Adaptive(cardSize.dp),
                    verticalItemSpacing = gridGap.dp,
                    horizontalArrangement = Arrangement.spacedBy(gridGap.dp),
                ) {
                    // index is the group's position in the same key order that the top bar indexes
                    // into.
                    illusts.entries.forEachIndexed { index, (date, indexedIllusts) ->
                        if (showDates) item(span = StaggeredGridItemSpan.FullLine) {
                            DateHeader(currentDateIndex, date, index)
                        }
                        for (indexedIllust in indexedIllusts) {
                            item {
                                GridIllust(
                                    stagger, fetcherVM, fetcherKey, navController, fetcher, gridGap, indexedIllust,
                                )
                            }
                        }
                    }
                    // A finished list gets no loader, so it neither spins nor fetches.
                    if (!fetcher.done) item(span = StaggeredGridItemSpan.FullLine) {
                        Loader(loading, fetcherVM, fetcherKey, context)
                    }

                }
            } else
                LazyVerticalGrid(
                    GridCells.Adaptive(cardSize.dp),
                    verticalArrangement = Arrangement.spacedBy(gridGap.dp),
                    horizontalArrangement = Arrangement.spacedBy(gridGap.dp),
                ) {
                    illusts.entries.forEachIndexed { index, (date, indexedIllusts) ->
                        if (showDates) item(span = { GridItemSpan(maxLineSpan) }) {
                            DateHeader(currentDateIndex, date, index)
                        }
                        for (indexedIllust in indexedIllusts) {
                            item {
                                GridIllust(
                                    stagger, fetcherVM, fetcherKey, navController, fetcher, gridGap, indexedIllust,
                                )
                            }
                        }
                    }
                    if (!fetcher.done) item(span = { GridItemSpan(maxLineSpan) }) {
                        Loader(loading, fetcherVM, fetcherKey, context)
                    }
                }
            // Placed after the grid inside the Box so it is drawn over the content.
            PullRefreshIndicator(loading, pullRefreshState, Modifier.align(Alignment.TopCenter))
        }
    }
}

@Composable
internal fun DateHeader(
    currentDateIndex: MutableIntState, date: String, index: Int,
) {
    // Every header that is laid out writes the shared index, and the last one reported in a pass
    // wins. Header 3 at y = -10 sets 3, at y = 40 sets 2, and header 0 never sets below 0.
    Text(date,
        modifier = Modifier
            .padding(8.dp)
            .onGloballyPositioned {
                // A header scrolled past the top marks its own date as current, otherwise the previous one
                currentDateIndex.intValue =
                    if (it.positionInParent().y < 0f) index else max(index - 1, 0)
            })
}

@Composable
internal fun GridIllust(
    stagger: Boolean,
    fetcherVM: FetcherViewModel,
    fetcherKey: String,
    navController: NavController,
    fetcher: IllustFetcher<*>,
    gridGap: Int,
    indexedIllust: Pair<Int, Illust>,
) = IllustCard(
    indexedIllust.second, Modifier, stagger, {
        // Records the tapped illust's index in the full list through updateLast before navigating.
        fetcherVM.updateLast(fetcherKey) { fetcher.copy(currentIndex = indexedIllust.first) }
        // The route carries only the key, so the current index is stored in the fetcher first.
        navController.navigate("gallery/$fetcherKey")
    }, (gridGap / 2).dp
)

// The forms in which the grid content classes call the item functions above
@Composable
internal fun gridIllust(
    stagger: MutableState<Boolean>, viewModel: FetcherViewModel, fetcherKey: String,
    navController: NavController, fetcher: IllustFetcher<*>, gap: MutableState<Int>,
    indexedIllust: Pair<Int, Illust>,
) = GridIllust(stagger.value, viewModel, fetcherKey, navController, fetcher, gap.value, indexedIllust)

/**
 * Forwards unchanged to Loader, with showIndicator passed as its loading argument.
 */
@Composable
internal fun loader(showIndicator: Boolean, viewModel: FetcherViewModel, fetcherKey: String, context: Context) =
    Loader(showIndicator, viewModel, fetcherKey, context)

@Composable
internal fun Loader(loading: Boolean, fetcherVM: FetcherViewModel, fetcherKey: String, context: Context) {
    // The inline spinner is skipped while loading, because the PullRefreshIndicator already shows
    // progress then.
    if (!loading) Box(Modifier.padding(16.dp)) {
        CircularProgressIndicator(Modifier.align(Alignment.Center))
    }
    // The constant key starts the fetch once each time the loader item enters composition, which
    // happens when the lazy grid reaches its end. It does not run again while the item stays
    // composed.
    LaunchedEffect("getIllusts") {
        // Only HttpException is caught. It sends the user to LoginActivity with CLEAR_TOP, and any
        // other exception propagates.
        try { fetcherVM.fetch(fetcherKey) }
        catch (e: HttpException) {
            e.printStackTrace()
            context.startActivity(
                Intent(context, LoginActivity::class.java)
                    .setFlags(FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }
}

@Composable
fun RestrictFilter(fetcherKey: String) {
    val fetcherVM: FetcherViewModel = viewModel(LocalContext.current as ViewModelStoreOwner)
    // Unchecked cast; IllustGrid only shows this filter when the fetcher's meta is a RestrictMeta.
    val fetcher = fetcherVM[fetcherKey] as IllustFetcher<RestrictMeta>
    // "all" is offered only when the meta allows it.
    val options =
        if (fetcher.meta.allAllowed) listOf("all", "public", "private")
        else listOf("public", "private")
    val option = fetcher.meta.restrict
    // The choice is written into the fetcher's meta first, then the same reset that
    // pull-to-refresh uses is called.
    Select(options, option, Modifier.width(100.dp), { o ->
        fetcherVM.updateLast(fetcherKey) { fetcher.copy(meta = fetcher.meta.copy(restrict = o)) }
        fetcherVM.reset(fetcherKey)
    }) { Text(it) }
}
