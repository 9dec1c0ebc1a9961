/*
 * Draws the download-all icon, using the done variant when allDownloaded is true and the plain
 * download icon otherwise. The flag is fixed at construction, so showing a change needs a new
 * instance.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.runtime.Composable

internal class DownloadAllIcon(private val allDownloaded: Boolean) {
    @Composable
    operator fun invoke() {
        Icon(
            if (allDownloaded) Icons.Default.DownloadDone else Icons.Default.Download,
            "download all"
        )
    }
}
