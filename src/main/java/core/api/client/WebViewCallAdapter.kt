/*
 * Adapts a service method that returns a WebViewCall: the call is not run, and the WebViewCall
 * carries the address that Retrofit built, for a web view to open.
 */
package core.api.client

import com.navercorp.nng.android.core.api.entity.WebViewCall
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class WebViewCallAdapter(val retrofit: Retrofit, val type: Type) : CallAdapter<ResponseBody, WebViewCall> {

    override fun responseType(): Type = ResponseBody::class.java

    override fun adapt(call: Call<ResponseBody>): WebViewCall = WebViewCall(call.request().url().toString())
}
