/*
 * Shares an image url to ReverseSearchActivity and checks the search against SauceNaoStub, with
 * and without a stored api key.
 */
package dev.belnetor.popixiv

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import dev.belnetor.popixiv.activities.ReverseSearchActivity
import dev.belnetor.popixiv.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubs.PixivStub
import stubs.SauceNaoStub

class ReverseSearchTest : AppTest() {
    private fun share() = launch<ReverseSearchActivity>(
        Intent(context, ReverseSearchActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, PixivStub.url + "img/large/103_p1.png")
    )

    @Test fun sharedImageUrlShowsResults() {
        // Any non-blank key passes the stub.
        Prefs.SAUCENAO_TOKEN.set("key")
        share()
        waitFor(hasContentDescription("result thumbnail"))
        // SauceNaoStub returns its six closest illust pages, so six thumbnails show.
        assertEquals(6, count(hasContentDescription("result thumbnail")))
        assertEquals(1, SauceNaoStub.searches.get())
    }

    @Test fun withoutKeyNothingIsSent() {
        share()
        waitUntil { ShadowToast.getTextOfLatestToast() == "No SauceNAO api key set" }
        compose.waitForIdle()
        // The stub counts refused searches too, so zero means that no request was sent at all.
        assertEquals(0, SauceNaoStub.searches.get())
    }
}
