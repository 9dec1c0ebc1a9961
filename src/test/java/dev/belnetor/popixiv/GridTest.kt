/*
 * Checks the grids of the signed-in user's illusts and bookmarks against PixivStub: paging to the
 * end, pull to refresh, a refused token that sends the app to LoginActivity, and switching the
 * bookmark restrict. The stub serves three illusts a page, so the user's four illusts, 201 to 204,
 * take two pages.
 */
package dev.belnetor.popixiv

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import dev.belnetor.popixiv.activities.LoginActivity
import dev.belnetor.popixiv.activities.views.dateFormat
import dev.belnetor.popixiv.activities.views.dateToString
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.PixivStub

class GridTest : AppTest() {
    private fun pullToRefresh() {
        // once the full grid is the only list on screen
        waitUntil { count(hasScrollAction()) == 1 }
        // onNode fails when more than one node matches, hence the wait above.
        repeat(3) { compose.onNode(hasScrollAction()).performTouchInput { swipeDown() } }
    }

    @Test fun fullGridByDayPagesToTheEndAndRefreshes() {
        signIn()
        click("Illusts")
        // The second page is fetched at the end; then the list is done and shows no spinner.
        scrollTo(hasContentDescription("Fox shrine"))
        waitFor(hasContentDescription("Fox shrine"))
        waitUntil { count(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)) == 0 }
        // Illusts 203 and 204 were made on 2024-03-19, a day after 201 and 202, so that date must
        // show once.
        assertEquals(1, count(hasText(dateToString(dateFormat.parse("2024-03-19T12:00:00+09:00")))))

        // The new illust is placed first and dated 2024-03-20, like 201 and 202.
        PixivStub.illusts = listOf(PixivStub.Illust(205, "New sketch", PixivStub.ME, 0, 1, false)) + PixivStub.illusts
        pullToRefresh()
        waitFor(hasContentDescription("New sketch"))
        // Header and top bar both show the newest day.
        assertEquals(2, count(hasText(dateToString(dateFormat.parse("2024-03-20T12:00:00+09:00")))))
    }

    @Test fun refusedFetchOpensLogin() {
        val scenario = signIn()
        click("Illusts")
        waitFor(hasContentDescription("Rooftops"))
        // The stub compares each bearer token with this value, so every API request now gets its
        // 400 OAuth error.
        PixivStub.accessToken = "revoked"
        pullToRefresh()
        scenario.onActivity { assertEquals(LoginActivity::class.java.name, started(it).component?.className) }
    }

    @Test fun bookmarksSwitchToPrivateAndBack() {
        signIn()
        click("Bookmarks")
        waitFor(hasContentDescription("Old tram"))
        click("public")
        click("private")
        // Paper cranes, 102, is the user's one private bookmark.
        waitFor(hasContentDescription("Paper cranes"))
        assertEquals(0, count(hasContentDescription("Old tram")))
        click("private")
        click("public")
        waitFor(hasContentDescription("Old tram"))
        assertEquals(0, count(hasContentDescription("Paper cranes")))
    }
}
