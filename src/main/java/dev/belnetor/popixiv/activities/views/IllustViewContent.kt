/*
 * Renders the scrolling detail screen for one illustration: every page image stacked vertically,
 * each with its own save button, then the title, the optional HTML caption and a wrapping row of
 * tags, with a bookmark button floating over the bottom corner. All changing state arrives from
 * the caller as Compose state holders, so the view owns nothing itself. It reads those holders
 * during composition, which makes it recompose when the caller changes them. It writes only the
 * shared image-loading flag, and it hands page saving to SaveViewModel.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import dev.belnetor.popixiv.activities.components.HtmlText
import dev.belnetor.popixiv.activities.components.SaveViewModel
import dev.belnetor.popixiv.activities.components.Tag
import dev.belnetor.popixiv.api.Illust
import dev.belnetor.popixiv.util.imagesDir
import dev.belnetor.popixiv.util.pixivImage
import java.io.File

class IllustViewContent(
    private val scrollState: ScrollState,
    private val illust: Illust,
    private val loading: MutableState<Boolean>,
    private val saveViewModel: SaveViewModel,
    private val savingPages: State<Set<String>>,
    private val loadingBookmark: MutableState<Boolean>,
    private val bookmarked: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    /**
     * FlowRow below is still marked experimental, so the opt-in is required for it to compile.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The outer Box lets the bookmark button overlay the scrolling column instead of taking
        // space in it.
        Box(
            modifier = Modifier.padding(padding)
        ) {
            // Scrolling uses the caller's scrollState, so the position lives outside this view and
            // is kept across recompositions.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(
                        state = scrollState
                    )
            ) {
                // One image block per page, in the order of illust.pages.
                for (page in illust.pages) {
                    // Children of a Box are drawn in order, so the spinner sits behind the image
                    // and stays visible until the loaded picture paints over it.
                    Box {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center)
                        )
                        // Every page uses the illustration's caption as its content description.
                        AsyncImage(
                            model = pixivImage(page.image_urls.large),
                            contentDescription = illust.caption,
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (loading.value)
                                        Modifier.aspectRatio(1f)
                                    else
                                        Modifier
                                ),
                            onSuccess = { loading.value = false },
                            contentScale = ContentScale.FillWidth
                        )
                        // Padding is applied before clip, so the 8dp margin stays outside the
                        // circle. Clip comes before background and clickable, so both the dark
                        // fill and the ripple are circular, within a 48dp touch target.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(8.dp)
                                .clip(CircleShape)
                                .background(Color.Black.copy(alpha = 0.6f))
                                .size(48.dp)
                                .clickable { saveViewModel.save(page) }
                        ) {
                            // Reading savingPages.value subscribes this block, so the spinner
                            // swaps back to an icon when the page's filename leaves the set.
                            if (savingPages.value.contains(page.filename)) {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .size(24.dp)
                                        .align(Alignment.Center),
                                    color = Color.White,
                                    strokeWidth = 3.dp
                                )
                            } else {
                                // The saved state comes from whether a file with the page's
                                // filename already exists in imagesDir. It is checked on the
                                // calling thread at every recomposition of this block, with no
                                // cached value.
                                val isSaved = File(imagesDir, page.filename).exists()
                                Icon(
                                    imageVector = if (isSaved) Icons.Default.DownloadDone else Icons.Default.Download,
                                    contentDescription = "download",
                                    modifier = Modifier.align(Alignment.Center),
                                    tint = Color.White
                                )
                            }
                        }
                    }
                }
                // spacedBy only puts 16dp gaps between children that are present, so skipped
                // elements leave no extra space.
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(illust.title, fontSize = 20.sp)
                    // A blank caption is skipped entirely rather than rendered as an empty
                    // HtmlText that would still take a gap.
                    if (illust.caption.isNotBlank())
                        HtmlText(illust.caption)
                    // Tags wrap onto further lines when they overflow the width, with 4dp between
                    // them on both axes.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        for (tag in illust.tags)
                            Tag(tag)
                    }
                }
            }
            // BookmarkToggleAction sends the request and flips bookmarked once it succeeds. Taps are
            // ignored while a bookmark change is loading, so toggles cannot stack up.
            FloatingActionButton(
                onClick = BookmarkToggleAction(loadingBookmark, illust, bookmarked),
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.BottomEnd),
                backgroundColor = MaterialTheme.colors.background,
                content = {
                    if (loadingBookmark.value)
                        CircularProgressIndicator()
                    else
                        Icon(
                            imageVector = if (bookmarked.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                            contentDescription = "bookmark"
                        )
                }
            )
        }
    }
}
