/*
 * A click handler object that asks the given NavController to navigate up when invoked.
 */
package dev.belnetor.popixiv.activities.views

import androidx.navigation.NavController

internal class NavigateUpClick(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
