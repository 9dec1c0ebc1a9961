/*
 * Click handler that goes back one step through the NavController by calling navigateUp.
 */
package dev.belnetor.popixiv.activities.views

import androidx.navigation.NavController

internal class NavigateUpAction(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
