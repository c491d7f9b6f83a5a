/*
 * Base fragment that inflates its view from a layout resource set by a subclass, or creates no
 * view when none is set.
 */
package application.womancalendarlite.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    protected open val layoutId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false keeps the inflated view unattached, because the fragment framework
        // attaches it to the container.
        return layoutId?.let { inflater.inflate(it, container, false) }
    }
}
