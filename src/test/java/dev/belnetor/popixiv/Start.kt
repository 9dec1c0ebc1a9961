/*
 * Native graphics mode makes Robolectric draw real pixels, which the saved screenshot needs; the
 * text list and the image are both taken from the same settled screen.
 */
package dev.belnetor.popixiv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import stubs.PixivStub

/**
 * Not a test: the README's start command. Starts the app against the stub server, signed in with
 * the stub's refresh token, prints the first screen's text and saves it as target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {
    @Test fun start() {
        println("Stub server: " + PixivStub.url)
        val scenario = signIn()
        // waitForIdle covers only work that Compose tracks, so the one-second sleep and the second
        // wait give other background work time to reach the screen.
        compose.waitForIdle()
        Thread.sleep(1000)
        compose.waitForIdle()
        // Walks the unmerged semantics tree one level at a time, stopping when a level has no
        // children, and collects every node's text and content descriptions.
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .flatMap { node ->
                    (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: listOf()) +
                        (node.config.getOrNull(SemanticsProperties.ContentDescription) ?: listOf())
                }.toList()
        }
        println("First screen: " + texts.joinToString(" | "))
        scenario.onActivity {
            val view = it.findViewById<View>(android.R.id.content)!!
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory of the test run.
            File("target/screenshot.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        println("Screenshot: target/screenshot.png")
    }
}
