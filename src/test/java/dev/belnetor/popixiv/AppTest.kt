package dev.belnetor.popixiv

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belnetor.popixiv.activities.MainActivity
import dev.belnetor.popixiv.util.Prefs
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.PixivStub

// Runs the app against a fresh stub server.
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    // Lets the last state writes of a test's requests and teardown reach the main looper and run,
    // before Robolectric drops its messages: a dropped one would stall Compose's snapshot apply
    // loop for the following tests.
    @get:Rule(order = 0) val settleAfter = object : ExternalResource() {
        // About 200 ms in all: each round gives other threads 10 ms to post, then runs what they
        // posted.
        override fun after() = repeat(20) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    // Effects run on the test's main thread, also when a request resumes them from OkHttp's.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Every scenario the test launched, closed in close so no activity outlives its test.
     */
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    // An exception that escapes a background thread would end the app on a device.
    @Volatile private var crash: Throwable? = null

    @Before fun startStub() {
        PixivStub.start()
        // Keeps only the first uncaught exception; later ones are dropped.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = crash ?: e }
    }

    @After fun close() {
        scenarios.forEach { it.close() }
        // Thrown only after every scenario is closed, so a crash still closes them and fails the
        // test.
        crash?.let { throw it }
    }

    fun <A : Activity> launch(intent: Intent): ActivityScenario<A> =
        ActivityScenario.launch<A>(intent).also { scenarios.add(it) }

    // Signs in with the stub's token and waits for the first screen's cards.
    fun signIn(): ActivityScenario<MainActivity> {
        // Set before the launch: MainActivity without a stored token opens the login screen, as
        // SignInTest shows.
        Prefs.PIXIV_REFRESH_TOKEN.set(PixivStub.REFRESH_TOKEN)
        return launch<MainActivity>(Intent(context, MainActivity::class.java))
            .also { waitFor(hasContentDescription("Morning tea")) }
    }

    val context get() = RuntimeEnvironment.getApplication()

    /**
     * Throws if nothing matches within 10 seconds.
     */
    fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitFor(text: String) = waitFor(hasText(text))

    fun waitGone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    fun click(matcher: SemanticsMatcher) {
        waitFor(matcher)
        // Waits first so the click doesn't fail on a node not composed yet; onFirst because
        // several nodes may match.
        compose.onAllNodes(matcher).onFirst().performClick()
    }

    fun click(text: String) = click(hasText(text))

    fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size

    // Swipes the screen up until a node shows, for a list whose next page loads at its end.
    fun scrollTo(matcher: SemanticsMatcher) = repeat(10) {
        // At most 10 swipes, and it does not fail if the node never shows; callers wait for it
        // afterwards.
        if (count(matcher) == 0) compose.onRoot().performTouchInput { swipeUp() }
    }

    fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Runs posted main-thread work on each poll, so results from other threads are seen.
        ShadowLooper.idleMainLooper()
        condition()
    }

    // The next activity that activity started, once it has
    fun started(activity: Activity): Intent {
        var intent: Intent? = null
        // Each call takes the intent off the queue, so the found one is kept in intent.
        waitUntil { shadowOf(activity).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }
}
