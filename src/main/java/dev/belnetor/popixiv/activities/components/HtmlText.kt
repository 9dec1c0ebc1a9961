package dev.belnetor.popixiv.activities.components

import android.text.Html
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// The text of an HTML fragment, with its tags and entities rendered.
@Composable
fun HtmlText(html: String) = Text(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString())
