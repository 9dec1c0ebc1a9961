/*
 * Drives the gallery against PixivStub's data: it pages by swipe, saves pages to imagesDir and
 * bookmarks, and checks each step on screen and in the stub's state or the saved files. Snow field
 * is illust 105 with two pages, and Night market is 103 with three pages and an R-18 tag.
 */
package dev.belnetor.popixiv

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import dev.belnetor.popixiv.activities.components.SaveViewModel
import dev.belnetor.popixiv.util.imagesDir
import java.io.File
import java.net.URL
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.PixivStub

class GalleryTest : AppTest() {
    @Test fun opensAtTappedIllustAndSwipesOnToTheNextPage() {
        signIn()
        click("Bookmarks")
        click(hasContentDescription("Snow field"))
        waitFor("Snow field")
        // The caption's HTML is rendered, and the tags show as pills.
        waitFor(hasText("Snow field & 2 page(s)\nDrawn by Kaito Mori"))
        assertEquals(0, count(hasText("<b>", substring = true)))
        waitFor("landscape")
        compose.onRoot().performTouchInput { swipeLeft() }
        // The public bookmarks come newest first (107, 105, 103), so the page after Snow field is
        // Night market, whose R-18 tag has no translated name.
        waitFor("R-18")
        waitFor("Night market")
        // The last illust fetched, so the next page of bookmarks follows it.
        compose.onRoot().performTouchInput { swipeLeft() }
        waitFor("Sea at dawn")
    }

    @Test fun savesOnePageThenAll() {
        signIn()
        click(hasContentDescription("Snow field"))
        waitFor("Snow field")
        val files = listOf("105_p0.png", "105_p1.png").map { File(imagesDir, it) }
        // The first of the download buttons saves one page, so page 1's file must not appear.
        compose.onAllNodes(hasContentDescription("download")).onFirst().performClick()
        waitUntil { files[0].exists() && count(hasText("Saving", substring = true)) == 0 }
        assertEquals(false, files[1].exists())
        click(hasContentDescription("Download Image"))
        waitUntil { files.all { it.exists() } && count(hasText("Saving", substring = true)) == 0 }
        // The stub draws each image the same way on every request, so the saved bytes must equal a
        // fresh download; 105_p1 is 80 pixels high, from (105 + 1) % 3 = 1.
        files.forEach { assertArrayEquals(URL(PixivStub.url + "img/original/" + it.name).readBytes(), it.readBytes()) }
    }

    @Test fun failedSaveWritesNothing() {
        val scenario = signIn()
        click(hasContentDescription("Snow field"))
        waitFor("Snow field")
        lateinit var saving: StateFlow<Set<String>>
        // Reads the saving set from the SaveViewModel in the activity's ViewModelStore, so the
        // wait below can tell when the save has ended.
        scenario.onActivity { saving = ViewModelProvider(it)[SaveViewModel::class.java].saving }
        fun saveFirstPage() {
            PixivStub.requested.clear()
            compose.onAllNodes(hasContentDescription("download")).onFirst().performClick()
            // Both conditions are needed: the request shows that the save has started, and the
            // empty set shows that it has finished.
            waitUntil { "/img/original/105_p0.png" in PixivStub.requested && saving.value.isEmpty() }
            assertEquals(false, File(imagesDir, "105_p0.png").exists())
        }
        // The illust is deleted on the server, so its image answers 404; then the network is down.
        PixivStub.illusts = PixivStub.illusts.filter { it.id != 105L }
        saveFirstPage()
        PixivStub.down = true
        saveFirstPage()
    }

    @Test fun bookmarkThenUnbookmark() {
        signIn()
        click(hasContentDescription("Morning tea"))
        waitFor("Morning tea")
        // Checks the stub's records rather than the button, so each wait ends only once the server
        // has applied the change.
        fun bookmarked() = PixivStub.bookmarks.any { it.user == PixivStub.ME && it.illust == 201L }
        click(hasContentDescription("bookmark"))
        waitUntil { bookmarked() }
        click(hasContentDescription("bookmark"))
        waitUntil { !bookmarked() }
        // With the network down the button comes back and nothing changes.
        PixivStub.down = true
        click(hasContentDescription("bookmark"))
        waitFor(hasContentDescription("bookmark"))
        assertEquals(false, bookmarked())
    }
}
