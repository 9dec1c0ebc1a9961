/*
 * Success callback for an image load that clears the shared loading flag. It ignores the success
 * state it receives.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

internal class OnLoadedAction(
    private val loading: MutableState<Boolean>
) : (AsyncImagePainter.State.Success) -> Unit {
    override fun invoke(success: AsyncImagePainter.State.Success) {
        loading.value = false
    }
}
