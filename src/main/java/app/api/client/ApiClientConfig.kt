/*
 * Supplies the HTTP client setup as an ApiConfig: the URL-rewriting interceptor, the call adapter
 * and JSON converter factories, and the default headers. Headers are rebuilt on every getHeaders
 * call, so the bearer token follows the login state at that moment.
 */
package app.api.client

import app.ActivityHolder
import app.api.client.adapter.ResponseAdapterFactory
import app.api.client.converter.JsonConverterFactory
import app.sdk.SdkClient
import app.sdk.info.ClientType
import core.api.ApiOptions
import core.api.client.ApiConfig
import login.LoginManager
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter

object ApiClientConfig : ApiConfig {

    override fun getInterceptors(): List<Interceptor> = arrayListOf(
        UrlEncryptInterceptor()
    )

    override fun createCallAdapterFactory(apiOptions: ApiOptions): CallAdapter.Factory = ResponseAdapterFactory(apiOptions)

    override fun createConverterFactory(): Converter.Factory = JsonConverterFactory()

    override fun getHeaders(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            // User-Agent appends a fixed client tag to the platform's http.agent property; if that
            // property is unset, String.format prints null in its place.
            put(
                "User-Agent", String.format(
                    "%s  NAVER(client; glink; %s; %s)",
                    System.getProperty("http.agent"),
                    "100",
                    "1.2.0"
                )
            )

            // Client id and secret both come from the credentials registered for ClientType.NNG.
            put(
                "X-Naver-Client-Id",
                SdkClient.clientInfo.getCredentials(ClientType.NNG).clientId
            )
            put(
                "X-Naver-Client-Secret",
                SdkClient.clientInfo.getCredentials(ClientType.NNG).clientSecret
            )

            val currentActivity = ActivityHolder.currentActivity
            // Authorization is added only when an activity is available and the OAuth login state
            // is OK; otherwise the headers go out without it.
            if (currentActivity != null &&
                OAuthLoginState.OK == OAuthLogin.getInstance().getState(currentActivity)) {
                // Header building fails with an exception when LoginManager has no instance, even
                // though the token itself is read through OAuthLogin.
                if (LoginManager.instance == null) {
                    throw IllegalStateException("Not Initialized NaverLogin")
                }
                val accessToken: String = OAuthLogin.getInstance().getAccessToken(currentActivity)
                put(
                    "Authorization",
                    "Bearer ${accessToken ?: ""}"
                )
            }
        }

    }

}
