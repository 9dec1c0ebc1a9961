/*
 * Opens a user's screen. It hands bookmark and user fetchers for the illustration's author to the
 * view model, then navigates to that user's route.
 */
package dev.belnetor.popixiv.activities.views

import androidx.navigation.NavController

import dev.belnetor.popixiv.activities.viewModels.BookmarkMeta
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.activities.viewModels.IllustFetcher
import dev.belnetor.popixiv.activities.viewModels.UserMeta
import dev.belnetor.popixiv.api.Illust

internal class OpenUserAction(
    private val fetcherViewModel: FetcherViewModel,
    private val illust: Illust,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        // The map is pushed before navigating, so the view model has it when the route changes.
        // The bookmark fetcher asks for public bookmarks.
        fetcherViewModel.push(
            mapOf(
                "bookmark" to IllustFetcher.bookmark(
                    BookmarkMeta(
                        "public",
                        illust.user.id
                    )
                ),
                "user" to IllustFetcher.user(UserMeta(illust.user.id))
            )
        )
        // For a user with id 42, the route is user/42.
        navController.navigate("user/${illust.user.id}")
    }
}
