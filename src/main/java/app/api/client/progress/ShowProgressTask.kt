/*
 * Runnable that creates and shows a ProgressPopup for an activity that is not finishing. It shows
 * the popup only if ProgressDialogHelper.shouldShow is still set when it runs, so an earlier
 * dismiss cancels it. The popup is anchored to the window of the last host in the activity's
 * lifecycle fragment.
 */
package app.api.client.progress

import app.ui.lifecycle.LifecycleFragment
import app.ui.lifecycle.WindowHost
import android.app.Activity
import android.view.Gravity
import android.view.View
import java.lang.ref.WeakReference

class ShowProgressTask(val activity: Activity, val cancelable: Boolean, val clickListener: View.OnClickListener?) :
    Runnable {

    override fun run() {

        if (activity.isFinishing) {
            return
        }

        if (ProgressDialogHelper.shouldShow) {
            try {
                val progress = ProgressPopup(
                    activity,
                    cancelable
                )

                progress.dismissClickListener = clickListener

                val fm = activity.fragmentManager
                val tag = "LIFECYCLE_FRAGMENT_TAG"

                // If the fragment, its hosts or the window is missing, the popup is created but
                // never shown.
                val lifeFragment = fm.findFragmentByTag(tag)

                if (lifeFragment != null && lifeFragment is LifecycleFragment) {
                    if (!lifeFragment.hosts.isEmpty()) {
                        val windowHost = lifeFragment.hosts.last()

                        if (windowHost is WindowHost) {
                            val targetWindow = windowHost.window
                            if (targetWindow != null) {
                                progress.showAtLocation(targetWindow.decorView.rootView, Gravity.CENTER, 0, 0)
                            }
                        }
                    }
                }

                // The reference is weak, so the helper does not keep the popup and its activity
                // alive; it is stored even when nothing was shown.
                ProgressDialogHelper.progressRef =
                    WeakReference(progress)

            } catch (e: Exception) {
                ProgressDialogHelper.shouldShow = false
                ProgressDialogHelper.logger.error(e)
            }

        }
    }
}
