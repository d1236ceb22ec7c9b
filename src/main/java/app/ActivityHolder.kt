package app

import android.app.Activity

/** The activity that the SDK shows its popups over; null while the game has none. */
object ActivityHolder {
    var currentActivity: Activity? = null
}
