/*
 * Does the SDK caller's part, run by name: mvn -B -ntp test -Dtest=SdkCallerExample. It sets the
 * credentials, the activity and the login up, stores a token as a sign-in would, builds Retrofit and
 * OkHttp from ApiClientConfig against a MockWebServer, makes one call, and prints what it got and sent.
 */
package app.api.client

import android.app.Activity
import android.content.Context
import android.os.Looper
import app.ActivityHolder
import app.api.ApiCall
import app.sdk.SdkClient
import app.sdk.info.ClientInfo
import app.sdk.info.ClientType
import app.sdk.info.Credentials
import com.google.gson.Gson
import core.api.ApiOptions
import login.LoginManager
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class SdkCallerExample {

    class Player(val name: String, val level: Int)

    interface GameService {
        @GET("players/me")
        fun me(): ApiCall<Player>
    }

    @Test
    fun run() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"content": {"name": "Solar", "level": 12}}"""))
        setUp(Robolectric.setupActivity(Activity::class.java), "access-token")

        var player: Player? = null
        retrofit(server).create(GameService::class.java).me().enqueue({ player = it }, { throw it })
        awaitMain { player != null }

        val request = server.takeRequest()
        println("entity: " + Gson().toJson(player))
        println("signed URL: " + request.requestUrl)
        println("headers:\n" + request.headers)
        server.shutdown()
    }

    companion object {
        /** The SDK set up for a game whose user signed in with token (or did not, with null). */
        fun setUp(activity: Activity, token: String?) {
            SdkClient.clientInfo = ClientInfo(mapOf(ClientType.NNG to Credentials("client-id", "client-secret")))
            ActivityHolder.currentActivity = activity
            LoginManager.instance = LoginManager()
            activity.getSharedPreferences("OAuthLogin", Context.MODE_PRIVATE).edit().putString("ACCESS_TOKEN", token).commit()
        }

        fun retrofit(server: MockWebServer, apiOptions: ApiOptions = ApiOptions()): Retrofit {
            val client = OkHttpClient.Builder().apply {
                ApiClientConfig.getInterceptors().forEach { addInterceptor(it) }
                addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    ApiClientConfig.getHeaders().forEach { (name, value) -> request.header(name, value) }
                    chain.proceed(request.build())
                }
            }.build()
            return Retrofit.Builder()
                .baseUrl(server.url("/"))
                .client(client)
                .addCallAdapterFactory(ApiClientConfig.createCallAdapterFactory(apiOptions))
                .addConverterFactory(ApiClientConfig.createConverterFactory())
                .build()
        }

        /** Runs the main thread's work until done, as the app's main loop would; five seconds at most. */
        fun awaitMain(done: () -> Boolean) {
            for (i in 0 until 500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(10)
            }
            throw AssertionError("nothing was delivered on the main thread")
        }
    }
}
