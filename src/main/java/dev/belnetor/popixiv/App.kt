/*
 * Opens the stored settings before any activity or screen reads them.
 */
package dev.belnetor.popixiv

import android.app.Application
import dev.belnetor.popixiv.util.Prefs

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
    }
}
