/*
 * Holds the shared state for the progress popup: shouldShow records that a popup is requested, and
 * progressRef holds the popup once ShowProgressTask has created it.
 */
package app.api.client.progress

import core.api.client.log.ApiLogger
import android.os.Handler
import android.os.Looper
import android.widget.PopupWindow
import java.lang.ref.WeakReference

object ProgressDialogHelper {
    val logger = ApiLogger.create("ProgressDialogHelper")

    val handler = Handler(Looper.getMainLooper())
    var progressRef: WeakReference<PopupWindow>? = null

    var shouldShow = false

    /**
     * True while a show is pending, even before the popup exists, or while the referenced popup is
     * still on screen.
     */
    val isShowing: Boolean
        get() {
            try {
                if (!shouldShow) {
                    return if (progressRef == null || progressRef!!.get() == null || !progressRef!!.get()!!.isShowing) {
                        false
                    } else {
                        return true
                    }
                } else {
                    return true
                }
            } catch (e: Exception) {
                logger.error(e)
            }

            return false
        }

    /**
     * Clears shouldShow first, so a ShowProgressTask that runs later shows nothing; progressRef is
     * kept when the popup is not showing.
     */
    fun dismiss() {
        shouldShow = false
        try {

            if (progressRef != null && progressRef!!.get() != null && progressRef!!.get()!!.isShowing) {

                progressRef!!.get()!!.dismiss()
                progressRef = null
            }
        } catch (e: Exception) {
            logger.error(e)
        }

    }
}
