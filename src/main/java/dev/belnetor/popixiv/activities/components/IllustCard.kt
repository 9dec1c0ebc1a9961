/*
 * Draws an illust's first page as a rounded, clickable image, loaded with the Referer that Pixiv's
 * image host needs. In a staggered grid the card fills its width and keeps the image's own height.
 * Otherwise it is forced square and the image is cropped to fill it.
 */
package dev.belnetor.popixiv.activities.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import dev.belnetor.popixiv.api.Illust
import dev.belnetor.popixiv.util.pixivImage

/**
 * The illust's first image: at its own height in a staggered grid, cropped square otherwise.
 */
@Composable
fun IllustCard(illust: Illust, modifier: Modifier, stagger: Boolean, onClick: () -> Unit, padding: Dp) {
    // Padding comes before clip and clickable, so the gap lies outside the rounded corners and
    // outside the touch area.
    AsyncImage(
        model = pixivImage(illust.pages.first().image_urls.large),
        contentDescription = illust.title,
        modifier = modifier
            .padding(padding)
            .clip(RoundedCornerShape(4.dp))
            .clickable(onClick = onClick)
            .then(if (stagger) Modifier.fillMaxWidth() else Modifier.aspectRatio(1f)),
        contentScale = if (stagger) ContentScale.FillWidth else ContentScale.Crop,
    )
}
