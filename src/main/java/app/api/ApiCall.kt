/*
 * A service call that delivers on the main thread: the body (an HTTP error status fails with
 * HttpException), or the whole Response when the service method asks for one, or a kotlin.Result
 * that holds the body or the failure when it asks for a Result. With
 * apiOptions.showProgress, a progress popup shows over ActivityHolder's activity while it runs;
 * dismissing a cancelable one cancels the call.
 */
package app.api

import app.ActivityHolder
import app.api.client.progress.ProgressDialogHelper
import app.api.client.progress.ShowProgressTask
import android.view.View
import core.api.ApiOptions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ApiCall<T>(private val call: Call<Any>, private val isResult: Boolean, private val isBody: Boolean, private val apiOptions: ApiOptions) {

    @Suppress("UNCHECKED_CAST")
    fun enqueue(onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit) {
        val activity = ActivityHolder.currentActivity
        val showsProgress = apiOptions.showProgress && activity != null
        if (showsProgress) {
            ProgressDialogHelper.shouldShow = true
            ProgressDialogHelper.handler.post(
                ShowProgressTask(activity!!, apiOptions.cancelable, View.OnClickListener { call.cancel() })
            )
        }

        fun deliver(result: () -> Unit) = ProgressDialogHelper.handler.post {
            if (showsProgress) {
                ProgressDialogHelper.dismiss()
            }
            result()
        }

        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                deliver {
                    when {
                        isResult && response.isSuccessful -> onSuccess(Result.success(response.body()) as T)
                        isResult -> onSuccess(Result.failure<Any>(HttpException(response)) as T)
                        !isBody -> onSuccess(response as T)
                        response.isSuccessful -> onSuccess(response.body() as T)
                        else -> onFailure(HttpException(response))
                    }
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                deliver { if (isResult) onSuccess(Result.failure<Any>(t) as T) else onFailure(t) }
            }
        })
    }
}
