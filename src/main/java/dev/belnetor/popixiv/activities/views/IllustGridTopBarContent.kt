/*
 * Builds the top-bar content for the illustration grid. A left cluster holds an optional back
 * button and the current date label. A restriction filter sits on the right and appears only when
 * the fetcher's meta is a RestrictMeta. The label reads the shared currentDateIndex state, so it
 * follows that index as other code updates it.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.activities.viewModels.RestrictMeta
import dev.belnetor.popixiv.api.Illust

internal fun IllustGridTopBarContent(
    fetcher: IllustFetcher<*>,
    fetcherKey: String,
    hasBackButton: Boolean,
    showDates: Boolean,
    illustGroups: Map<String, List<Pair<Int, Illust>>>,
    navController: NavController,
    currentDateIndex: MutableIntState
): @Composable RowScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The inner row keeps the back button and the date together at the start, while the outer
        // SpaceBetween pushes the filter to the far end.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (hasBackButton) {
                IconButton(onClick = NavigateUpClick(navController)) {
                    Icon(Icons.Default.ArrowBack, contentDescription = null)
                }
            }

            if (showDates) {
                // Dates are taken in the map's iteration order, so the index selects a group by
                // its position in that order.
                val dates = illustGroups.keys.toList()
                // With three groups, indices 0 to 2 pick a date, while -1 or 3 fall back to the
                // placeholder below.
                val index = currentDateIndex.intValue
                // Placeholder while the current index has no date group yet
                val date = if (index >= 0 && index <= dates.lastIndex) dates[index] else "Loading..."

                Text(date, Modifier.padding(8.dp))
            }
        }

        if (fetcher.meta is RestrictMeta) {
            RestrictFilter(fetcherKey)
        }
    }
}
