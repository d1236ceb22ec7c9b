/*
 * Retrofit call adapter factory that handles only ApiCall and WebViewCall return types and returns
 * null for any other type, so Retrofit moves on to its next factory. WebViewCall goes to
 * WebViewCallAdapter, while the type argument of ApiCall is unwrapped to decide how
 * ResponseCallAdapter delivers results.
 */
package app.api.client.adapter

import app.api.ApiCall
import core.api.ApiOptions
import core.api.client.WebViewCallAdapter
import com.navercorp.nng.android.core.api.entity.WebViewCall
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.Result
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

class ResponseAdapterFactory(val apiOptions: ApiOptions) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // The branches below set the flags: Response<Foo> gives isResult=false and isBody=false,
        // Result<Foo> keeps isResult=true, and any other Foo gives isBody=true. In all three cases
        // Foo is the entity type passed on.
        var isResult = true
        var isBody = false
        val rawType = getRawType(returnType)

        if (rawType != ApiCall::class.java && rawType != WebViewCall::class.java) {
            return null
        }

        if (rawType == WebViewCall::class.java) {
            return WebViewCallAdapter(retrofit, WebViewCall::class.java)
        }

        // A raw ApiCall has no entity type to decode into, so it is rejected when Retrofit builds
        // the method.
        if (returnType !is ParameterizedType) {
            throw IllegalStateException("ApiCall must have generic type (e.g., ApiCall<ResponseBody>)")
        }


        // Taking the upper bound turns a wildcard such as ApiCall<? extends Foo> into Foo.
        var call_entity = getParameterUpperBound(0, returnType)
        val call_entity_raw_type = getRawType(call_entity)
        if (call_entity_raw_type == Response::class.java) {
            isResult = false
            if (call_entity !is ParameterizedType) {
                throw IllegalStateException("Response must be parameterized as Response<Foo> or Response<? extends Foo>")
            }
            call_entity = getParameterUpperBound(0, call_entity)
        } else if (call_entity_raw_type == Result::class.java) {
            if (call_entity !is ParameterizedType) {
                throw IllegalStateException("Result must be parameterized as Result<Foo> or Result<? extends Foo>")
            }
            call_entity = getParameterUpperBound(0, call_entity)
        } else {
            isResult = false
            isBody = true
        }

        return ResponseCallAdapter(call_entity, isResult, isBody, apiOptions = apiOptions)
    }

    companion object
}
