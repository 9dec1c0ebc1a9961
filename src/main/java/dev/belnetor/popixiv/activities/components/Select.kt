/*
 * A generic dropdown that draws the selected option with an arrow and opens a menu of every option
 * drawn the same way. It does not track the selection itself: the shown option changes only when
 * the caller passes a new selected value after onSelect.
 */
package dev.belnetor.popixiv.activities.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// A dropdown showing the selected option; content draws an option.
@Composable
fun <T> Select(
    options: List<T>, selected: T, modifier: Modifier, onSelect: (T) -> Unit,
    content: @Composable (T) -> Unit,
) {
    // Plain remember, so the menu closes when the activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        Row(Modifier.clickable { expanded = true }, verticalAlignment = Alignment.CenterVertically) {
            content(selected)
            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded, { expanded = false }) {
            for (option in options)
                // The menu closes before onSelect runs, so a selection that recomposes the caller
                // does not leave it open.
                DropdownMenuItem({
                    expanded = false
                    onSelect(option)
                }) { content(option) }
        }
    }
}
