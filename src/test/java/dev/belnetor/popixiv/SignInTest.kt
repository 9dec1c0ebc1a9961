package dev.belnetor.popixiv

import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import dev.belnetor.popixiv.activities.MainActivity
import dev.belnetor.popixiv.util.Prefs
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.PixivStub

@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun stub() { PixivStub.start() }

    @Test fun signsInWithStoredToken() {
        Prefs.PIXIV_REFRESH_TOKEN.set(PixivStub.REFRESH_TOKEN)
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Mei Tanaka")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("mei").assertExists()
        compose.onNodeWithText("Illusts").assertExists()
    }
}
