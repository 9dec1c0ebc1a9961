/*
 * Asks for a refresh token and stores it trimmed, then hands over to MainActivity. MainActivity
 * signs in with it and sends the user back here when no token is stored or the sign-in fails with
 * an HTTP error.
 */
package dev.belnetor.popixiv.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.belnetor.popixiv.ui.theme.AppTheme
import dev.belnetor.popixiv.util.Prefs

// Stores a Pixiv refresh token; MainActivity signs in with it.
class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                Surface {
                    // rememberSaveable keeps the typed text when the activity is recreated, for
                    // example on rotation.
                    var token by rememberSaveable { mutableStateOf("") }
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(token, { token = it }, label = { Text("Refresh token") })
                        // The button is enabled only for a non-blank token, so the trimmed value
                        // is never the empty default. Prefs therefore keeps the key, and
                        // MainActivity's exists() check passes.
                        Button(onClick = {
                            Prefs.PIXIV_REFRESH_TOKEN.set(token.trim())
                            startActivity(
                                Intent(this@LoginActivity, MainActivity::class.java)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            )
                            finish()
                        }, enabled = token.isNotBlank()) { Text("Sign in") }
                    }
                }
            }
        }
    }
}
