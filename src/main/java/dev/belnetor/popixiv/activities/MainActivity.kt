/*
 * Signs in with the stored refresh token and hosts the app's navigation graph. With no token
 * stored it hands over to LoginActivity at once. Otherwise the sign-in runs in a coroutine while
 * the screens already compose. It stores the access token that PixivApi's headers send, then
 * points the base "user" and "bookmark" fetchers at the signed-in id, and last publishes the user
 * that the "me" screen waits for. Routes carry fetcher keys and user ids as path arguments.
 */
package dev.belnetor.popixiv.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import dev.belnetor.popixiv.activities.viewModels.BookmarkMeta
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.activities.viewModels.UserMeta
import dev.belnetor.popixiv.activities.views.Gallery
import dev.belnetor.popixiv.activities.views.IllustGrid
import dev.belnetor.popixiv.activities.views.Settings
import dev.belnetor.popixiv.activities.views.UserPage
import dev.belnetor.popixiv.api.PixivApi
import dev.belnetor.popixiv.ui.theme.AppTheme
import dev.belnetor.popixiv.util.Prefs
import kotlinx.coroutines.launch
import retrofit2.HttpException

class MainActivity : ComponentActivity() {
    /**
     * Both view models are scoped to this activity. Composables reach the same instances by
     * casting LocalContext to a ViewModelStoreOwner.
     */
    private val appViewModel: AppViewModel by viewModels()
    private val fetcherViewModel: FetcherViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips setContent, so nothing composes before the login screen replaces
        // this activity.
        if (!Prefs.PIXIV_REFRESH_TOKEN.exists()) return login()

        // The view model outlives recreation, so a rotation after a successful sign-in does not
        // sign in again.
        if (appViewModel.user.value == null) lifecycleScope.launch {
            try {
                val auth = PixivApi.signIn(Prefs.PIXIV_REFRESH_TOKEN.get())
                // The access token is stored before the fetchers change, because their requests
                // read it through PixivApi.getHeaders.
                Prefs.PIXIV_ACCESS_TOKEN.set(auth.access_token)
                // The base fetchers were made before the user was known.
                fetcherViewModel.updateLast("user") { IllustFetcher.user(UserMeta(auth.user.id)) }
                fetcherViewModel.updateLast("bookmark") {
                    IllustFetcher.bookmark(BookmarkMeta("public", auth.user.id))
                }
                // Set last, so UserPage appears only after the token and fetchers are in place.
                appViewModel.user.value = auth.user
            } catch (e: HttpException) {
                e.printStackTrace()
                login()
            }
        }

        setContent {
            AppTheme {
                Surface {
                    val navController = rememberNavController()
                    NavHost(navController, startDestination = "me") {
                        composable("me") {
                            val user by appViewModel.user.collectAsState()
                            Box {
                                // Until the sign-in answers, only the settings button shows on
                                // this screen.
                                user?.let { UserPage(navController, user = it) }
                                IconButton(
                                    { navController.navigate("settings") },
                                    Modifier.align(Alignment.TopEnd)
                                ) { Icon(Icons.Default.Settings, "Settings") }
                            }
                        }
                        composable("user/{id}") {
                            UserPage(
                                navController, id = it.arguments?.getString("id")?.toLong(),
                                hasBackButton = true
                            )
                        }
                        composable("grid/{key}") {
                            // The key names a FetcherViewModel entry, as PreviewGrid navigates
                            // with "grid/$fetcherKey"; the route always carries it, hence the
                            // non-null assertion.
                            IllustGrid(
                                it.arguments?.getString("key")!!, navController,
                                showDates = true, hasBackButton = true
                            )
                        }
                        composable("gallery/{key}") {
                            Gallery(it.arguments?.getString("key")!!, navController)
                        }
                        composable("settings") { Settings(navController) }
                    }
                }
            }
        }
    }

    /**
     * finish() removes this activity, so going back from the login screen does not return to an
     * unsigned main screen.
     */
    private fun login() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
