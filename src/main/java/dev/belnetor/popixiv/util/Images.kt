package dev.belnetor.popixiv.util

import android.os.Environment
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import coil.request.ImageRequest
import dev.belnetor.popixiv.api.PixivApi
import java.io.File

// Pixiv's image host serves only requests with its Referer.
@Composable
fun pixivImage(url: String) = ImageRequest.Builder(LocalContext.current)
    .data(url)
    .addHeader("Referer", PixivApi.REFERER)
    .build()

// Where downloads are written
val imagesDir: File
    get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "popixiv")
        .apply { mkdirs() }
