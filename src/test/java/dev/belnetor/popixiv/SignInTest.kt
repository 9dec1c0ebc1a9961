/*
 * Checks the routing between MainActivity and LoginActivity. With no refresh token, or a refused
 * one, MainActivity starts login; login stores an entered token and then starts MainActivity.
 */
package dev.belnetor.popixiv

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.content.Intent
import dev.belnetor.popixiv.activities.LoginActivity
import dev.belnetor.popixiv.activities.MainActivity
import dev.belnetor.popixiv.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import stubs.PixivStub

class SignInTest : AppTest() {
    @Test fun withoutTokenLoginStoresOneAndReturns() {
        Robolectric.buildActivity(MainActivity::class.java).use {
            // setup() takes the activity through create, start and resume before the started
            // intent is read.
            assertEquals(LoginActivity::class.java.name, started(it.setup().get()).component?.className)
        }
        launch<LoginActivity>(Intent(context, LoginActivity::class.java)).onActivity { login ->
            compose.onNodeWithText("Sign in").assertIsNotEnabled()
            compose.onNodeWithText("Refresh token").performTextInput(PixivStub.REFRESH_TOKEN)
            compose.onNodeWithText("Sign in").performClick()
            assertEquals(PixivStub.REFRESH_TOKEN, Prefs.PIXIV_REFRESH_TOKEN.get())
            assertEquals(MainActivity::class.java.name, started(login).component?.className)
        }
    }

    @Test fun storedTokenSignsIn() {
        signIn()
        // Mei Tanaka is the stub's signed-in user.
        waitFor("Mei Tanaka")
    }

    @Test fun refusedTokenOpensLogin() {
        // The stub's token endpoint answers 400 invalid_grant to any refresh token but its own.
        Prefs.PIXIV_REFRESH_TOKEN.set("revoked")
        Robolectric.buildActivity(MainActivity::class.java).use {
            assertEquals(LoginActivity::class.java.name, started(it.setup().get()).component?.className)
        }
    }
}
