/*
 * Downloads illust pages to disk on background threads and shows a horizontal pager of illusts
 * plus a per-illust screen. Gallery looks up a fetcher by key in a shared FetcherViewModel, opens
 * the pager at the fetcher's current index, and renders each page through GalleryPage. IllustView
 * builds the per-illust screen and watches SaveViewModel.saving: downloadPage adds a filename to
 * that set before its request and removes it afterwards. View models are taken from the current
 * context cast to ViewModelStoreOwner, so both screens share the same instances.
 */
package dev.belnetor.popixiv.activities.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import java.io.IOException
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * One client, built when the file loads, serves every download.
 */
val client = OkHttpClient.Builder().build()

/**
 * Each call starts its own thread, so the blocking execute below never runs on the caller's
 * thread.
 */
fun downloadPage(saveViewModel: SaveViewModel, page: IllustPage) = Thread {
    saveViewModel.saving.update { it + page.filename }

    val req = Request.Builder()
        .url(page.image_urls.original!!)
        .headers(PixivApi.getHeaders())
        .build()
    try {
        val res = client.newCall(req).execute()

        // Only a successful response with a body is written; otherwise no file is created.
        res.body?.bytes()?.takeIf { res.isSuccessful }?.let {
            File(imagesDir, page.filename).writeBytes(it)
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }

    // This runs after the try/catch, so the filename leaves the in-progress set even when an
    // IOException was caught or nothing was written.
    saveViewModel.saving.update { it - page.filename }
}.start()

@Composable
fun Gallery(fetcherKey: String, navController: NavController) {
    val context = LocalContext.current as ViewModelStoreOwner

    val fetcherViewModel: FetcherViewModel = viewModel(context)
    // The key picks which fetcher's illust list and position this gallery shows.
    val fetcher = fetcherViewModel[fetcherKey]

    // The pager calls pageCount lazily, so the count follows the list's current size.
    val pagerState = rememberPagerState(
        initialPage = fetcher.currentIndex,
        pageCount = { fetcher.illusts.size }
    )

    AppTheme {
        Box(Modifier, contentAlignment = Alignment.TopStart) {
            HorizontalPager(state = pagerState) { page ->
                GalleryPage(pagerState, navController, fetcher, fetcherViewModel, fetcherKey)(this, page)
            }
            SaveToast(Modifier.align(Alignment.BottomCenter))
        }
    }

    // Back leaves the gallery by navigating up.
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
    // Collecting as state makes the page recompose whenever a download starts or finishes.
    val savingPages = saveViewModel.saving.collectAsState()
    val loading = rememberSaveable(init = newIsLoading)
    // Starts from the illust's server-side bookmark state; it flips when a bookmark request succeeds.
    val bookmarked = rememberSaveable { mutableStateOf(illust.is_bookmarked) }
    val loadingBookmark = rememberSaveable(init = newIsLoadingBookmark)
    // Recomputed whenever a download starts or finishes, with one file-existence check per page.
    val allDownloaded = remember(savingPages.value) {
        illust.pages.all { File(imagesDir, it.filename).exists() }
    }
    // IllustViewContent returns a function that takes the Scaffold's content padding.
    val content = IllustViewContent(
        scrollState, illust, loading, saveViewModel, savingPages, loadingBookmark, bookmarked
    )

    Surface {
        Scaffold(
            topBar = { IllustTopBarContent(navController, fetcherViewModel, illust, saveViewModel, allDownloaded)() }
        ) { content(it) }
    }
}
