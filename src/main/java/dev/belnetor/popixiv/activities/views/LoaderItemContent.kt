/*
 * Wraps the grid's loader in a staggered-grid item lambda, passing through the showIndicator flag,
 * the fetcher view model with its key, and the Android context.
 */
package dev.belnetor.popixiv.activities.views

import android.content.Context

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel

internal fun LoaderItemContent(
    showIndicator: Boolean,
    fetcherViewModel: FetcherViewModel,
    fetcherKey: String,
    context: Context
): @Composable LazyStaggeredGridItemScope.() -> Unit = {
    Loader(showIndicator, fetcherViewModel, fetcherKey, context)
}
