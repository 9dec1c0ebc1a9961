/*
 * Enters a SauceNAO key in settings, then toggles the switch and checks that grid cards change
 * from their images' shape to square.
 */
package dev.belnetor.popixiv

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import dev.belnetor.popixiv.util.Prefs
import org.junit.Assert.assertEquals
import kotlin.math.abs
import org.junit.Test

class SettingsTest : AppTest() {
    // Waits for a card of the grid to take this height over width.
    private fun cardRatio(ratio: Float) = waitUntil {
        val bounds = compose.onNodeWithContentDescription("Rooftops").fetchSemanticsNode().boundsInRoot
        // The 0.01 margin absorbs rounding of the laid-out bounds.
        abs(bounds.height / bounds.width - ratio) < 0.01f
    }

    @Test fun storesKeyAndGridAppearance() {
        signIn()
        click(hasContentDescription("Settings"))
        waitFor("SauceNAO api key")
        compose.onNodeWithText("SauceNAO api key").performTextInput("my-key")
        // The key is stored as it is typed, before the screen is left.
        assertEquals("my-key", Prefs.SAUCENAO_TOKEN.get())
        click(hasContentDescription("Back"))
        click("Illusts")
        // Rooftops is 202, so its image is 60 + 20 × (202 % 3) = 80 pixels high.
        waitFor(hasContentDescription("Rooftops"))
        // Staggered: the card keeps its image's height (60 by 80).
        cardRatio(80 / 60f)
        Espresso.pressBack()
        click(hasContentDescription("Settings"))
        click(isToggleable())
        click(hasContentDescription("Back"))
        click("Illusts")
        waitFor(hasContentDescription("Rooftops"))
        cardRatio(1f)
    }
}
