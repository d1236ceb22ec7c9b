/*
 * Error logging for the API client, under one tag, over android.util.Log.
 */
package core.api.client.log

import android.util.Log

class ApiLogger private constructor(val tag: String) {

    fun error(t: Throwable) {
        Log.e(tag, t.toString(), t)
    }

    fun error(message: String, t: Throwable) {
        Log.e(tag, message, t)
    }

    companion object {
        fun create(tag: String) = ApiLogger(tag)
    }
}
