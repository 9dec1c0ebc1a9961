package dev.belnetor.popixiv.activities.views

import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.api.Illust

internal class GridIllustUpdateLast(
    private val fetcher: IllustFetcher<*>,
    private val indexedIllust: Pair<Int, Illust>
) : (IllustFetcher<*>) -> IllustFetcher<*> {
    /**
     * The result is a copy of the stored fetcher with currentIndex set to this illustration's index, the
     * first element of the pair; the receiver is not read.
     */
    override fun invoke(illustFetcher: IllustFetcher<*>) =
        fetcher.copy(currentIndex = indexedIllust.first)
}
