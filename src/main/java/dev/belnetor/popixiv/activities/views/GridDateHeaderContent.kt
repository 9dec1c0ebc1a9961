/*
 * Wraps DateHeader as a composable grid item lambda that passes on the stored state, date and
 * group index and ignores the item scope.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class GridDateHeaderContent(
    private val date: String,
    private val index: Int,
    private val currentDateIndex: MutableIntState
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(lazyGridItemScope: LazyGridItemScope) = DateHeader(
        currentDateIndex,
        date,
        index
    )
}
