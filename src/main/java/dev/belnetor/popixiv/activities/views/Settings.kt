/*
 * Settings screen for the SauceNAO key, the staggered-grid switch, the grid gap and the card size.
 * Every field writes to Prefs as it changes, with no save step. Screens that read those prefs
 * follow at once because Prefs values are Compose state.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import dev.belnetor.popixiv.util.Prefs

@Composable
fun Settings(navController: NavController) {
    Scaffold(topBar = {
        TopAppBar(title = { Text("Settings") }, navigationIcon = {
            IconButton(onClick = NavigateUpClick(navController)) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Back")
            }
        })
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The field keeps the text as typed, while the stored key is trimmed.
            var key by rememberSaveable { mutableStateOf(Prefs.SAUCENAO_TOKEN.get()) }
            OutlinedTextField(key, {
                key = it
                // A blank or whitespace-only key trims to "", the default, which removes the
                // stored key.
                Prefs.SAUCENAO_TOKEN.set(it.trim())
            }, label = { Text("SauceNAO api key") })
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Staggered grid", Modifier.weight(1f))
                // booleanState makes the switch redraw when set() changes the pref.
                val stagger by Prefs.APPEARANCE_GRID_STAGGER.booleanState()
                Switch(stagger, { Prefs.APPEARANCE_GRID_STAGGER.set(it) })
            }
            // The gap may be 0; the card size must be at least 1.
            NumberField("Grid gap (dp)", Prefs.APPEARANCE_GRID_GAP)
            NumberField("Card size (dp)", Prefs.APPEARANCE_CARD_SIZE, min = 1)
        }
    }
}

// A number typed in is stored as soon as it parses and is at least min.
@Composable
private fun NumberField(label: String, pref: Prefs.Pref<Int>, min: Int = 0) {
    // The text is held apart from the pref, so input that fails to parse or is below min stays in
    // the field while the pref keeps its last valid value. For example, with min 1, typing "0"
    // leaves the card size at its previous value.
    var text by rememberSaveable { mutableStateOf(pref.get().toString()) }
    OutlinedTextField(text, {
        text = it
        it.toIntOrNull()?.takeIf { n -> n >= min }?.let(pref::set)
    }, label = { Text(label) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
}
