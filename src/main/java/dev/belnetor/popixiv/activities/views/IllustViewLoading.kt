package dev.belnetor.popixiv.activities.views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state factory for the illustration loading flag
internal val newIsLoading: () -> MutableState<Boolean> = { mutableStateOf(true) }
