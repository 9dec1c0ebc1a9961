package dev.belnetor.popixiv.activities

import androidx.lifecycle.ViewModel
import dev.belnetor.popixiv.api.User
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Survives configuration changes, so MainActivity starts sign-in only while user is still null.
 */
class AppViewModel : ViewModel() {
    // The signed-in user, once the sign-in has answered
    val user = MutableStateFlow<User?>(null)
}
