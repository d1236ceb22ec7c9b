package app.ui.lifecycle

import android.app.Fragment

/** Attached to an activity: the windows shown over it, newest last. */
class LifecycleFragment : Fragment() {
    val hosts = ArrayList<Any>()
}
