/*
 * Wraps loader as a composable grid item lambda that passes the stored indicator flag, view model,
 * fetcher key and context, and ignores the item scope.
 */
package dev.belnetor.popixiv.activities.views

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel

internal class GridLoaderContent(
    private val showIndicator: Boolean,
    private val fetcherViewModel: FetcherViewModel,
    private val fetcherKey: String,
    private val context: Context
) : @Composable (LazyGridItemScope) -> Unit {
    /**
     * Every call passes the same four values fixed when this object was built.
     */
    @Composable
    override fun invoke(lazyGridItemScope: LazyGridItemScope) = loader(
        showIndicator = showIndicator,
        viewModel = fetcherViewModel,
        fetcherKey = fetcherKey,
        context = context
    )
}
