/*
 * Shows a small raised card counting the pages being saved, read from the activity's
 * SaveViewModel, and nothing while that set is empty.
 */
package dev.belnetor.popixiv.activities.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

// Shows while any page is being saved.
@Composable
fun SaveToast(modifier: Modifier) {
    val saveViewModel: SaveViewModel = viewModel(LocalContext.current as ViewModelStoreOwner)
    val saving by saveViewModel.saving.collectAsState()
    // The set holds file names, so two saves of the same page count as one.
    if (saving.isNotEmpty())
        Surface(modifier.padding(16.dp), elevation = 4.dp) {
            Text("Saving ${saving.size} image(s)", Modifier.padding(12.dp))
        }
}
