/*
 * Holds an observable tab number, which has no value until one is set.
 */
package application.womancalendarlite.android.activities.tabs

import androidx.lifecycle.MutableLiveData

class TabListenerContainer {
    val tabNumber = MutableLiveData<Int>()
}
