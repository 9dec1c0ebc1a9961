/*
 * Settings stored in SharedPreferences, each mirrored into a Compose state that is made on first
 * read and then cached by key. init must run before any read or write, and App.onCreate calls it.
 * Clearing the cache there makes every state reread the file.
 */
package dev.belnetor.popixiv.util

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/**
 * The stored settings, each with its default. Their values are also Compose state, so a screen
 * that reads one follows a change at once.
 */
object Prefs {
    /**
     * Any Pref access before init throws, since this is still unset.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * One shared state per key, so every screen reading a pref sees the same value.
     */
    private val states = mutableMapOf<String, MutableState<Any?>>()

    val PIXIV_REFRESH_TOKEN = Pref("pixiv_refresh_token", "")
    val PIXIV_ACCESS_TOKEN = Pref("pixiv_access_token", "")
    val SAUCENAO_TOKEN = Pref("saucenao_token", "")
    val APPEARANCE_GRID_STAGGER = Pref("appearance_grid_stagger", true)
    val APPEARANCE_GRID_GAP = Pref("appearance_grid_gap", 4)
    val APPEARANCE_CARD_SIZE = Pref("appearance_card_size", 120)

    fun init(context: Context) {
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        states.clear()
    }

    /**
     * The default's type must match what is stored under the key, because the cast below trusts
     * it.
     */
    class Pref<T>(private val key: String, private val default: T) {
        @Suppress("UNCHECKED_CAST")
        private val state
            get() = states.getOrPut(key) { mutableStateOf(prefs.all[key] ?: default) } as MutableState<T>

        /**
         * Setting the default removes the key, so this turns false. For example, a refresh token
         * set to "" makes MainActivity send the user to login.
         */
        fun exists() = prefs.contains(key)

        fun get() = state.value

        // Setting the default removes the key.
        fun set(value: T) {
            // apply() writes the file in the background; the state below changes at once.
            prefs.edit().apply {
                when (value) {
                    // Compared with equals, so 4 for the grid gap or true for stagger removes the
                    // key rather than storing it.
                    default -> remove(key)
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    else -> putString(key, value.toString())
                }
            }.apply()
            // Updating the state recomposes every reader, whatever the file write is doing.
            state.value = value
        }

        @Suppress("UNCHECKED_CAST")
        fun booleanState() = state as State<Boolean>

        @Suppress("UNCHECKED_CAST")
        fun intState() = state as State<Int>
    }
}
