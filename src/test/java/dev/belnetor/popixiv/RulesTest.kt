/*
 * Each test calls the app's fetchers and PixivApi directly, with no screen involved, after the
 * setup below stores a fresh access token from the stub.
 */
package dev.belnetor.popixiv

import dev.belnetor.popixiv.activities.viewModels.BookmarkMeta
import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.activities.viewModels.UserMeta
import dev.belnetor.popixiv.api.PixivApi
import dev.belnetor.popixiv.util.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import stubs.PixivStub

// The paging and model rules that the grids and the gallery rest on, against the stub server.
class RulesTest : AppTest() {
    /**
     * Stores the token the stub has just issued; the stub accepts only the latest one.
     */
    @Before fun signInToStub() = runBlocking {
        Prefs.PIXIV_ACCESS_TOKEN.set(PixivApi.signIn(PixivStub.REFRESH_TOKEN).access_token)
    }

    @Test fun fetcherStopsAtTheLastPageAndResetsToTheFirst() = runBlocking {
        val first = IllustFetcher.user(UserMeta(PixivStub.ME)).fetch()
        assertEquals(false, first.done)
        // The next url carries offset 3. The second page holds only 204, and since 3 + 3 is not
        // under 4 there is no next url, so the fetcher is done.
        assertEquals(3, first.meta.offset)
        val done = first.fetch()
        assertEquals(listOf(201L, 202, 203, 204), done.illusts.map { it.id })
        assertEquals(true, done.done)
        // A done fetcher returns itself instead of fetching.
        assertSame(done, done.fetch())

        val reset = done.reset()
        assertEquals(listOf(0, 0, false), listOf(reset.illusts.size, reset.meta.offset, reset.done))
        // Without a user nothing is fetched.
        val none = IllustFetcher.user(UserMeta())
        assertSame(none, none.fetch())
    }

    @Test fun restrictCopyStartsTheOtherList() = runBlocking {
        // Switching to private drops the max bookmark id, so the private list starts from its
        // newest entry, 102.
        val private = BookmarkMeta("public", PixivStub.ME, 105).copy("private")
        assertEquals("private", private.restrict)
        assertNull(private.maxId)
        assertEquals(listOf("Paper cranes"), IllustFetcher.bookmark(private).fetch().illusts.map { it.title })
    }

    @Test fun pagesAndFilenamesOfSingleAndMultiPageIllusts() = runBlocking {
        val illusts = PixivApi.instance.getUserIllusts(2002, 0).illusts
        assertEquals(listOf("101_p0.png"), illusts[0].pages.map { it.filename })
        assertEquals(listOf("103_p0.png", "103_p1.png", "103_p2.png"), illusts[2].pages.map { it.filename })
        // The stub sends no meta_pages for a single-page illust, so its one page comes from
        // meta_single_page.
        assertEquals(illusts[0].meta_single_page.original_image_url, illusts[0].pages[0].image_urls.original)
    }
}
