/*
 * Full-screen progress popup whose behaviour is fixed at construction by the cancelable flag. A
 * cancelable popup is transparent and closes when the progress background is tapped or a touch
 * lands outside it. A non-cancelable popup uses a tinted background and takes no touches. Every
 * dismissal, whatever triggers it, calls dismissClickListener with the content view.
 */
package app.api.client.progress

import app.util.DeviceInfo
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.navercorp.nng.android.sdk.R

class ProgressPopup(context: Context, mCancelable: Boolean) : PopupWindow(context) {

    /**
     * ShowProgressTask sets this after construction; it is read only on dismissal, so it can be
     * assigned at any time before then.
     */
    var dismissClickListener: View.OnClickListener? = null

    init {

        contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_progress, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        // Runs on every dismiss, including ProgressDialogHelper.dismiss, not only on user taps.
        setOnDismissListener {
            dismissClickListener?.onClick(contentView)
        }

        if (mCancelable) {

            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#b3000000")))
        }
        animationStyle = R.style.CustomDialog_Animation

        if (mCancelable) {
            isTouchable = true
            isOutsideTouchable = true
        } else {
            isTouchable = false
            isOutsideTouchable = false
        }

        // Both branches set the same window layout type; the check only chooses between direct
        // access and a lookup by name.
        if (!DeviceInfo.supportsWindowLayoutType()) {

            // setWindowLayoutType is not public here, so it is called through reflection
            val methods = PopupWindow::class.java.methods
            for (m in methods) {
                if (m.name == "setWindowLayoutType") {
                    try {
                        m.invoke(this, WindowManager.LayoutParams.LAST_SUB_WINDOW)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    break
                }
            }

        } else {
            windowLayoutType = WindowManager.LayoutParams.LAST_SUB_WINDOW
        }

        contentView.findViewById<View>(R.id.progress_bg).setOnClickListener { v ->
            if (mCancelable) {
                dismiss()
            }
        }

        // ACTION_OUTSIDE events arrive here because cancelable popups set isOutsideTouchable;
        // returning false lets all other touches proceed normally.
        setTouchInterceptor { v, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE && mCancelable) {
                dismiss()
                return@setTouchInterceptor true
            }
            return@setTouchInterceptor false
        }
    }



}
