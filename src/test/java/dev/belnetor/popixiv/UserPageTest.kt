/*
 * Checks user pages against PixivStub: the signed-in user's own page, Kaito Mori's page opened
 * from a gallery author row, following him, and reopening his page after a failed offline load.
 */
package dev.belnetor.popixiv

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.PixivStub

class UserPageTest : AppTest() {
    @Test fun ownPageShowsIllustsAndBookmarks() {
        signIn()
        compose.onNodeWithText("Illusts").assertExists()
        compose.onNodeWithText("Bookmarks").assertExists()
        // Own illusts, then the public bookmarks, newest first
        compose.onNodeWithContentDescription("Rooftops").assertExists()
        waitFor(hasContentDescription("Old tram"))
        // No Follow button shows on the user's own page.
        assertEquals(0, count(hasText("Follow")))
    }

    // Opens Kaito's page from the author row of a bookmarked illust's gallery page.
    private fun openAuthor() {
        signIn()
        click(hasContentDescription("Old tram"))
        click("Kaito Mori")
        // Old tram, 107, is by user 2002, whose account name is kaito.
        waitFor("kaito")
    }

    @Test fun authorRowOpensUserPageAndBackReturns() {
        openAuthor()
        waitFor(hasContentDescription("Sea at dawn"))
        // His public bookmark, one of the signed-in user's illusts
        waitFor(hasContentDescription("Morning tea"))
        compose.onNodeWithContentDescription("Back").performClick()
        // Back returns to the gallery of Old tram.
        waitGone("Follow")
        compose.onNodeWithText("Old tram").assertExists()
    }

    @Test fun followThenUnfollow() {
        openAuthor()
        click("Follow")
        waitFor("Following")
        // The stub records the follow under Kaito's id.
        assertEquals(setOf(2002L), PixivStub.follows)
        click("Following")
        waitFor("Follow")
        assertEquals(setOf<Long>(), PixivStub.follows)
        // A refused request, then no network: the button stays as it was.
        PixivStub.accessToken = "expired"
        click("Follow")
        waitFor("Follow")
        PixivStub.down = true
        click("Follow")
        waitFor("Follow")
        assertEquals(setOf<Long>(), PixivStub.follows)
    }

    @Test fun offlineUserPageOpensAgainOnline() {
        signIn()
        click(hasContentDescription("Old tram"))
        PixivStub.down = true
        click("Kaito Mori")
        waitFor("Loading...")
        // Waits for the failed user detail request, so the stub comes back up only after that
        // request.
        waitUntil { "/v1/user/detail" in PixivStub.requested }
        PixivStub.down = false
        compose.onNodeWithContentDescription("Back").performClick()
        click("Kaito Mori")
        waitFor("kaito")
    }
}
