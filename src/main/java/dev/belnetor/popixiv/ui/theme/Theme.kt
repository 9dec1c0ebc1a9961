/*
 * Wraps content in a light Material theme with blue primary colors and a red secondary color.
 */
package dev.belnetor.popixiv.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun AppTheme(content: @Composable () -> Unit) = MaterialTheme(
    colors = lightColors(
        primary = Color(0xFF0060B0),
        primaryVariant = Color(0xFF004080),
        secondary = Color(0xFFC62828),
    ),
    content = content,
)
