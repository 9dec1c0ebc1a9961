/*
 * Shows a titled row of at most ten cards from one fetcher in the activity's FetcherViewModel, and
 * starts the first fetch when that fetcher is empty. Tapping the title opens the full grid for the
 * same key. Tapping a card first records its index as the fetcher's currentIndex, then opens the
 * gallery, which opens at that illust.
 */
package dev.belnetor.popixiv.activities.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import java.io.IOException
import retrofit2.HttpException

/**
 * The first cards of a fetcher in a row; the title opens the full grid.
 */
@Composable
fun PreviewGrid(navController: NavController, fetcherKey: String, title: String) {
    // Casting the context to the activity makes this the same view model that MainActivity updates
    // after sign-in.
    val fetcherVM: FetcherViewModel = viewModel(LocalContext.current as ViewModelStoreOwner)
    // The fetcher stack is snapshot state, so reading it here recomposes the row when the fetcher
    // is replaced.
    val fetcher = fetcherVM[fetcherKey]

    // Runs again when the meta changes, e.g. once the signed-in user's id is known.
    LaunchedEffect(fetcher.meta) {
        // A fetcher that already holds illusts, for example when coming back to this screen, is
        // not fetched again. A failed fetch leaves the row empty until the meta changes.
        if (fetcher.illusts.isEmpty())
            try { fetcherVM.fetch(fetcherKey) }
            catch (e: HttpException) { e.printStackTrace() }
            catch (e: IOException) { e.printStackTrace() }
    }

    Column {
        Text(
            title,
            Modifier
                .clickable { navController.navigate("grid/$fetcherKey") }
                .padding(16.dp),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Only the first ten illusts show, whatever the fetcher holds.
            itemsIndexed(fetcher.illusts.take(10)) { index, illust ->
                IllustCard(illust, Modifier.size(120.dp), false, {
                    // The index is written before navigating, so the gallery reads it when it
                    // opens.
                    fetcherVM.updateLast(fetcherKey) { copy(currentIndex = index) }
                    navController.navigate("gallery/$fetcherKey")
                }, 0.dp)
            }
        }
    }
}
