package app.util

import android.os.Build

object DeviceInfo {
    /** PopupWindow.setWindowLayoutType is public from API 23. */
    fun supportsWindowLayoutType() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
