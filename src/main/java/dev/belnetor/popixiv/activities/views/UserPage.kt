/*
 * Shows a user profile screen: avatar, display name, account, a follow toggle and two preview
 * grids, all inside one vertically scrolling column. The user can be passed in ready-made; if it
 * is not, the page loads it by id on a background thread and writes it into shownUser, which the
 * layout reads. Follow state sits in its own saveable state seeded from the user, and the button
 * sends follow or unfollow off the main thread. The back arrow and system back both go through
 * handleBack, which pops the fetcher view model and then navigates up.
 */
package dev.belnetor.popixiv.activities.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import dev.belnetor.popixiv.activities.AppViewModel
import dev.belnetor.popixiv.activities.components.PreviewGrid
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.api.PixivApi
import dev.belnetor.popixiv.api.User
import dev.belnetor.popixiv.util.pixivImage
import java.io.IOException

/**
 * The id is only read when user is null. hasBackButton turns on both the top bar arrow and the
 * BackHandler at the end.
 */
@Composable
fun UserPage(
    navController: NavController, id: Long? = null, user: User? = null,
    hasBackButton: Boolean = false
) {
    // Both view models are scoped to the hosting context rather than the navigation entry, so that
    // context must be a ViewModelStoreOwner or the cast throws.
    val appViewModel =
        viewModel<AppViewModel>(LocalContext.current as ViewModelStoreOwner)
    val fetcherViewModel =
        viewModel<FetcherViewModel>(LocalContext.current as ViewModelStoreOwner)

    // The signed-in user, which stays null until the app view model has one. It is used only to
    // hide the follow button on the user's own profile.
    val appUser by appViewModel.user.collectAsState()

    // Plain remember, not saveable, so after recreation this resets to the user parameter. If only
    // an id was given, it goes back to null and the fetch below runs again.
    val shownUser = remember {
        mutableStateOf(user)
    }
    // The seed is read only on the first composition, so a later fetch must set this value itself,
    // as happens after the user loads.
    val isFollowed = rememberSaveable {
        mutableStateOf(shownUser.value?.is_followed ?: false)
    }
    // Set while a follow or unfollow request is in flight, so extra taps are ignored and the label
    // shows "...".
    val isFollowedLoading = rememberSaveable {
        mutableStateOf(false)
    }

    // Fetch the user in the background when only the id was given
    LaunchedEffect("fetchUser") {
        // The effect key is constant, so this runs once each time the page enters composition, and
        // it does nothing when a User was passed in.
        if (shownUser.value == null) {
            // execute() blocks, so the request runs on its own thread and writes the Compose state
            // from there.
            Thread {
                if (id != null) {
                    val fetched = try {
                        // Gives null if the HTTP body is null or it has no user.
                        PixivApi.instance.getUserDetail(id).execute().body()?.user
                    } catch (e: IOException) {
                        // Offline, the page keeps its placeholder.
                        e.printStackTrace()
                        null
                    }
                    // When the fetch fails, shownUser stays null, so the name keeps its
                    // placeholder and no follow button is shown.
                    shownUser.value = fetched
                    isFollowed.value = fetched?.is_followed ?: false
                }
            }.start()
        }
    }

    val scrollState = rememberScrollState()

    // Shared by the arrow and the system back handler, so both exits pop the fetcher first and
    // then navigate up.
    fun handleBack() {
        fetcherViewModel.pop()
        navController.navigateUp()
    }

    // The app bar only appears with a back button, and its title is empty.
    Scaffold(topBar = {
        if (hasBackButton) {
            TopAppBar(title = {
            }, navigationIcon = {
                IconButton(onClick = { handleBack() }) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                }
            })
        }
    }) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The model stays null until the user loads, so the image is left empty
                        // until then.
                        AsyncImage(
                            model = shownUser.value?.profile_image_urls?.values?.last()
                                ?.let { pixivImage(it) },
                            contentDescription = shownUser.value?.account,
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(MaterialTheme.colors.background)
                        )
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Shown while shownUser is null, which includes a failed fetch.
                            val userName = shownUser.value?.name ?: "Loading..."
                            Text(
                                userName,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            shownUser.value?.let { user ->
                                Text(
                                    user.account,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }

                    // The button needs both users to be known and their ids to differ, so it is
                    // hidden while loading and on the viewer's own profile.
                    if (shownUser.value != null && appUser != null && shownUser.value!!.id != appUser!!.id) {
                        Button(
                            onClick = {
                                if (!isFollowedLoading.value) {
                                    isFollowedLoading.value = true
                                    Thread {
                                        // Not null here, because the button is only composed once
                                        // shownUser is set.
                                        val target = shownUser.value!!
                                        try {
                                            // The current state decides the call. For example,
                                            // when isFollowed is true, unfollowUser runs, and on
                                            // success isFollowed turns false and the label goes
                                            // from "Following" to "Follow".
                                            val res = if (isFollowed.value)
                                                PixivApi.instance.unfollowUser(target.id).execute()
                                            else
                                                PixivApi.instance.followUser(target.id).execute()
                                            // The state flips only when the server accepted the
                                            // request. The request runs off the main thread
                                            // because execute() blocks.
                                            if (res.isSuccessful) isFollowed.value = !isFollowed.value
                                        } catch (e: IOException) {
                                            // After an IOException, isFollowed keeps its old
                                            // value.
                                            e.printStackTrace()
                                        }
                                        // Cleared after success, server refusal or IOException, so
                                        // the button works again.
                                        isFollowedLoading.value = false
                                    }.start()
                                }
                            },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = if (isFollowed.value)
                                    MaterialTheme.colors.primary
                                else MaterialTheme.colors.background,
                                contentColor = if (isFollowed.value)
                                    MaterialTheme.colors.onPrimary else
                                    MaterialTheme.colors.onBackground
                            ),
                            contentPadding = PaddingValues(
                                horizontal = 12.dp,
                                vertical = 8.dp
                            )
                        ) {
                            // Loading takes priority over the follow state in the label.
                            Text(
                                if (isFollowedLoading.value) "..."
                                else if (isFollowed.value) "Following"
                                else "Follow"
                            )
                        }
                    }
                }

                // Both grids, keyed "user" and "bookmark", scroll with the header inside the same
                // column.
                PreviewGrid(navController, "user", "Illusts")
                PreviewGrid(navController, "bookmark", "Bookmarks")
            }
        }
    }

    // With no back button, no handler is registered, so system back falls through to default
    // handling and the fetcher view model is not popped.
    if (hasBackButton) {
        BackHandler(onBack = ::handleBack)
    }
}
