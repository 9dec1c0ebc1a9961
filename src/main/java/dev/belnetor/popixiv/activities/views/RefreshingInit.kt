/*
 * Creates a new mutable Boolean state holding false each time it is invoked.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RefreshingInit : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
