/*
 * Gives a grid item a span equal to the scope's maxLineSpan.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Spans the whole line
internal object GridDateHeaderSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(lazyGridItemSpanScope: LazyGridItemSpanScope): GridItemSpan {
        // maxLineSpan is read on each call, so the span matches the grid's current column count.
        return GridItemSpan(lazyGridItemSpanScope.maxLineSpan)
    }
}
