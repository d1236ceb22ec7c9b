/*
 * Turns a Retrofit call into an ApiCall whose results are decoded as the entity type.
 */
package app.api.client.adapter

import app.api.ApiCall
import core.api.ApiOptions
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

class ResponseCallAdapter(
    val type: Type,
    val isResult: Boolean,
    val isBody: Boolean,
    val apiOptions: ApiOptions
) : CallAdapter<Any, ApiCall<Any>> {

    override fun responseType(): Type = type

    override fun adapt(call: Call<Any>): ApiCall<Any> = ApiCall(call, isResult, isBody, apiOptions)
}
