/*
 * Declares paired save and restore callbacks that receive an Android Bundle.
 */
package application.womancalendarlite.common

import android.os.Bundle

interface StateHandler {
    fun onSaveInstanceState(outState: Bundle)
    fun onViewStateRestored(savedInstanceState: Bundle)
}
