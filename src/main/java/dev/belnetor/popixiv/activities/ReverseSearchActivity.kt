/*
 * Looks up a shared image url on SauceNAO and shows the image above thumbnails of the matches. The
 * activity reads the url from the launching intent and passes it to the composable. The composable
 * runs the search once in a launched effect, using the stored API key. It keeps the response in
 * saveable state, so the screen recomposes when a response arrives.
 */
package dev.belnetor.popixiv.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import dev.belnetor.popixiv.api.SauceNaoApi
import dev.belnetor.popixiv.api.SearchResponse
import dev.belnetor.popixiv.ui.theme.AppTheme
import dev.belnetor.popixiv.util.Prefs

@Composable
fun ReverseSearchView(url: String) {
    val context = LocalContext.current
    val res = rememberSaveable { mutableStateOf<SearchResponse?>(null) }

    // The constant key starts the effect once when the view enters composition; a different url
    // does not restart it.
    LaunchedEffect("loadResult") {
        // A response that is already held, for example one restored after recreation, is not
        // searched again.
        if (res.value != null) return@LaunchedEffect
        if (!Prefs.SAUCENAO_TOKEN.exists()) {
            Toast.makeText(context, "No SauceNAO api key set", Toast.LENGTH_LONG).show();
            return@LaunchedEffect
        }
        res.value = SauceNaoApi.instance.search(url, Prefs.SAUCENAO_TOKEN.get())
    }

    Surface {
        Column {
            AsyncImage(
                url,
                "User provided image",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit
            )
            // A null response or null results list draws nothing; otherwise each result gets one
            // row with its thumbnail.
            res.value?.results?.map {
                Row {
                    AsyncImage(it.header.thumbnail, "result thumbnail")
                }
            }
        }
    }
}

// Shows the SauceNAO results for an image url shared to the app as text.
class ReverseSearchActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a text extra, the activity finishes before setting any content.
        val url = intent.getStringExtra(Intent.EXTRA_TEXT) ?: return finish()
        setContent { AppTheme { ReverseSearchView(url) } }
    }
}
