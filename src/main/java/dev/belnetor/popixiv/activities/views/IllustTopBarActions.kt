/*
 * Draws the top bar of an illustration screen inside a caller's RowScope: a back button, the
 * author's avatar, name and account, and a download button. The class implements the composable
 * function type `(RowScope) -> Unit`, so an instance can be passed where such a lambda is
 * expected. `invoke` runs the stored `content` lambda with the given scope as receiver. Every
 * value it draws or acts on comes from the constructor, so the download icon changes only when a
 * new instance is built with a different `allDownloaded`.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import coil.compose.AsyncImage

import dev.belnetor.popixiv.activities.components.SaveViewModel
import dev.belnetor.popixiv.activities.viewModels.FetcherViewModel
import dev.belnetor.popixiv.api.Illust
import dev.belnetor.popixiv.util.pixivImage

/**
 * allDownloaded is a plain Boolean read at composition, not observed state, so the caller must
 * pass a fresh value to change the icon.
 */
internal class IllustTopBarActions(
    private val navController: NavController,
    private val fetcherViewModel: FetcherViewModel,
    private val illust: Illust,
    private val saveViewModel: SaveViewModel,
    private val allDownloaded: Boolean,
) : @Composable (RowScope) -> Unit {

    // Top bar content: back button and author on the left, download button on the right
    private val content: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Grouping the back button and author into one inner row leaves two children in the
            // outer row, so SpaceBetween places the download button at the far end.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // popBackStack's Boolean result is ignored, so a tap with nothing to pop does
                // nothing visible.
                IconButton(
                    onClick = {
                        navController.popBackStack()
                    }
                ) {
                    Icon(Icons.Default.ArrowBack, contentDescription = null)
                }
                // The click target covers the avatar and both text lines, not just the name.
                Row(
                    // Pushes the author's fetchers, then opens "user/<id>".
                    modifier = Modifier.clickable(
                        onClick = OpenUserAction(fetcherViewModel, illust, navController)
                    ),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Uses whichever URL the map's values yield first; an empty map makes first()
                    // throw during composition.
                    AsyncImage(
                        model = pixivImage(illust.user.profile_image_urls.values.first()),
                        contentDescription = illust.user.account,
                        modifier = Modifier
                            .clip(CircleShape)
                            .size(36.dp)
                            .background(MaterialTheme.colors.background),
                        contentScale = ContentScale.Crop
                    )
                    Column {
                        Text(
                            text = illust.user.name,
                            color = MaterialTheme.colors.onBackground,
                            fontSize = 14.sp,
                            lineHeight = 20.sp
                        )
                        Text(
                            text = illust.user.account,
                            fontSize = 12.sp,
                            lineHeight = 16.sp
                        )
                    }
                }
            }
            // downloadIllust is called on every tap, whatever allDownloaded says.
            IconButton(
                onClick = {
                    saveViewModel.downloadIllust(illust)
                }
            ) {
                Icon(
                    imageVector = if (allDownloaded) {
                        Icons.Default.DownloadDone
                    } else {
                        Icons.Default.Download
                    },
                    contentDescription = "Download Image"
                )
            }
        }
    }

    /**
     * Calling content on rowScope makes it the lambda's receiver, so RowScope-only modifiers would
     * resolve inside content.
     */
    @Composable
    override operator fun invoke(rowScope: RowScope) = rowScope.content()
}
