package dev.belnetor.popixiv.activities.views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state factory for the bookmark request loading flag
internal val newIsLoadingBookmark: () -> MutableState<Boolean> = { mutableStateOf(false) }
