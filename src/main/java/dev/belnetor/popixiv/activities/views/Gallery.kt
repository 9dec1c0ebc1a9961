package dev.belnetor.popixiv.activities.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import dev.belnetor.popixiv.activities.components.SaveToast
import dev.belnetor.popixiv.activities.components.SaveViewModel
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.api.Illust
import dev.belnetor.popixiv.api.IllustPage
import dev.belnetor.popixiv.api.PixivApi
import dev.belnetor.popixiv.ui.theme.AppTheme
import dev.belnetor.popixiv.util.imagesDir
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request

val client = OkHttpClient.Builder().build()

/**
 * Runs on a new thread because the OkHttp call below blocks, and Android forbids network work on
 * the main thread. The filename stays in the saving set from before the request until after the
 * write, and each page row shows a spinner while it is there.
 */
fun downloadPage(saveViewModel: SaveViewModel, page: IllustPage) = Thread {
    saveViewModel.saving.value = saveViewModel.saving.value + page.filename

    val req = Request.Builder()
        .url(page.image_urls.original!!)
        .headers(PixivApi.getHeaders())
        .build()
    // execute() blocks this thread until the response arrives.
    val res = client.newCall(req).execute()

    // When the response has no body, nothing is written and no file is created.
    res.body?.bytes()?.let {
        File(imagesDir, page.filename).writeBytes(it)
    }

    // Removing the filename turns the row's spinner back into the save button.
    saveViewModel.saving.value = saveViewModel.saving.value - page.filename
}.start()

@Composable
fun Gallery(fetcherKey: String, navController: NavController) {
    // ViewModels are scoped to the activity, so Gallery and every IllustView share the same
    // FetcherViewModel and SaveViewModel instances.
    val context = LocalContext.current as ViewModelStoreOwner

    val fetcherViewModel: FetcherViewModel = viewModel(context)
    val fetcher = fetcherViewModel.get(fetcherKey)

    // pageCount is a lambda, so the pager reads the current list size each time it asks. The pager
    // opens on the fetcher's current index.
    val pagerState = rememberPagerState(
        initialPage = fetcher.current,
        pageCount = { fetcher.illusts.size }
    )

    AppTheme {
        Box(Modifier, contentAlignment = Alignment.TopStart) {
            HorizontalPager(state = pagerState) { page ->
                IllustView(navController, fetcher.illusts[page])
            }
            SaveToast(Modifier.align(Alignment.BottomCenter))
        }
    }

    // System back does the same thing as the toolbar arrow.
    BackHandler {
        navController.navigateUp()
    }
}

@Composable
fun IllustView(navController: NavController, illust: Illust) {
    val context = LocalContext.current as ViewModelStoreOwner

    val saveViewModel: SaveViewModel = viewModel(context)
    val fetcherViewModel: FetcherViewModel = viewModel(context)

    val scrollState = rememberScrollState()
    // Collecting as state makes the page rows recompose whenever a download starts or finishes.
    val savingPages by saveViewModel.saving.collectAsState()
    // rememberSaveable keeps these flags across configuration changes such as rotation.
    var loading by rememberSaveable { mutableStateOf(true) }
    // Starts from the illust's server-side bookmark state; later taps change only this local copy.
    var bookmarked by rememberSaveable { mutableStateOf(illust.is_bookmarked) }
    var loadingBookmark by rememberSaveable { mutableStateOf(false) }
    // This is recomputed on every recomposition with one file-existence check per page. A page
    // finishing its download does not re-enable the button, but it can disable it once all the
    // files exist.
    val allDownloaded = illust.pages.all { File(imagesDir, it.filename).exists() }

    Surface {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = { navController.navigateUp() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = null)
                        }
                    },
                    actions = {
                        // Saves every page that is not already on disk
                        IconButton(
                            onClick = { illust.pages.forEach { downloadPage(saveViewModel, it) } },
                            enabled = !allDownloaded
                        ) {
                            Icon(Icons.Default.Add, contentDescription = null)
                        }
                    }
                )
            }
        ) {
            Column(
                Modifier
                    .padding(it)
                    .verticalScroll(scrollState)
            ) {
                if (loading) CircularProgressIndicator()

                illust.pages.forEach { page ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(page.filename, Modifier.weight(1f))
                        // Rows are matched by filename, so pages that share a filename would show
                        // the same saving state.
                        if (page.filename in savingPages) {
                            CircularProgressIndicator()
                        } else {
                            IconButton(onClick = { downloadPage(saveViewModel, page) }) {
                                Icon(Icons.Default.Add, contentDescription = null)
                            }
                        }
                    }
                }

                IconButton(
                    onClick = {
                        loadingBookmark = true
                        bookmarked = !bookmarked
                        loadingBookmark = false
                    },
                    enabled = !loadingBookmark
                ) {
                    Icon(
                        if (bookmarked) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = null
                    )
                }
            }
        }
    }
}
