/*
 * Creates a new mutable integer state holding zero each time it is invoked.
 */
package dev.belnetor.popixiv.activities.views

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object CurrentDateIndexInit : () -> MutableIntState {
    override fun invoke() = mutableIntStateOf(0)
}
