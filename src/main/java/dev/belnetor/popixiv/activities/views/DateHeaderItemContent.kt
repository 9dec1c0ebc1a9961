/*
 * Wraps a date header in a staggered-grid item lambda that captures the date, its position and the
 * shared current-date index state.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal fun DateHeaderItemContent(
    date: String,
    index: Int,
    currentDateIndex: MutableIntState
): @Composable LazyStaggeredGridItemScope.() -> Unit = {
    DateHeader(currentDateIndex, date, index)
}
