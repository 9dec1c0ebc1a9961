/*
 * Shows a 24 dp favorite indicator driven by two caller-owned state flags. While the bookmark
 * request is loading it draws a spinner; otherwise it draws a heart whose tint shows whether the
 * item is bookmarked.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun FavoriteIcon(isLoadingBookmark: MutableState<Boolean>, isBookmarked: MutableState<Boolean>) {
    // Reading the flag's value recomposes this view when the caller flips it, and loading takes
    // priority over the bookmarked flag.
    if (isLoadingBookmark.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colors.onBackground,
            strokeWidth = 3.dp
        )
    } else {
        // Bookmarked hearts use the secondary color, and unbookmarked ones match the spinner's
        // onBackground color.
        val color = if (isBookmarked.value) { MaterialTheme.colors.secondary } else { MaterialTheme.colors.onBackground }
        Icon(imageVector =  Icons.Default.Favorite, contentDescription = "Favorite", modifier = Modifier.size(24.dp), tint = color)
    }
}
