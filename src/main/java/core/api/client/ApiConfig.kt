/*
 * What an API client is built from: its interceptors, call adapter and converter factories, and the
 * headers that go with each request.
 */
package core.api.client

import core.api.ApiOptions
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter

interface ApiConfig {
    fun getInterceptors(): List<Interceptor>

    fun createCallAdapterFactory(apiOptions: ApiOptions): CallAdapter.Factory

    fun createConverterFactory(): Converter.Factory

    fun getHeaders(): Map<String, String>
}
