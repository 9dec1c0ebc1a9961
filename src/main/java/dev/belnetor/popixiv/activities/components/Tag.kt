/*
 * Draws one tag as a pill-shaped Compose row: the tag name in semibold, then its translated name
 * when one exists, on a primary-colored background, or secondary when the name is exactly R-18.
 */
package dev.belnetor.popixiv.activities.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.belnetor.popixiv.api.Tag

@Composable
fun Tag(
    tag: Tag
) {
    // Modifier order matters: clip comes before background so the fill takes the circle shape, and
    // padding comes after so the 8 dp lies inside the colored area.
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(
                if (tag.name == "R-18") {
                    MaterialTheme.colors.secondary
                } else {
                    MaterialTheme.colors.primary
                }
            )
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = tag.name,
            color = MaterialTheme.colors.onPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )

        // A null translated name adds no second text, leaving only the name.
        tag.translated_name?.let {
            Text(
                text = it,
                color = MaterialTheme.colors.onPrimary.copy(alpha = 0.9f),
                fontSize = 14.sp,
            )
        }
    }
}
