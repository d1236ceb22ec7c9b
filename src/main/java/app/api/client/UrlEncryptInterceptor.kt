/*
 * Rewrites each outgoing request's URL through MacManager before passing it down the chain, so
 * every call built with ApiClientConfig's interceptor list carries the transformed URL.
 */
package app.api.client

import security.mac.MacManager
import okhttp3.Interceptor
import okhttp3.Response

class UrlEncryptInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()

        // Falls back to the original URL if encryption fails
        var url = request.url().toString()
        try {
            url = MacManager.getEncryptUrl(url)
        } catch (e: Exception) {
            ApiLog.logger.error(e)
        }
        builder.url(url)

        // Only the URL changes; newBuilder copies the method, headers and body from the original
        // request.
        return chain.proceed(
            builder.build()
        )
    }
}
