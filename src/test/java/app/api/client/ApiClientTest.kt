/*
 * Drives the API client as a game would, under Robolectric and against a MockWebServer: the
 * headers ApiClientConfig builds, the signing of each URL, how ApiCall delivers a body, a whole
 * Response or a Result, the WebViewCall address, the adapter factory, the JSON converter and the
 * progress popup. Each test starts signed in through SdkCallerExample.setUp, builds Retrofit with
 * SdkCallerExample.retrofit, and waits for deliveries with awaitMain, since ApiCall posts them to
 * the main thread.
 */
package app.api.client

import android.app.Activity
import android.app.Dialog
import android.view.View
import app.ActivityHolder
import app.api.ApiCall
import app.api.client.SdkCallerExample.Companion.awaitMain
import app.api.client.SdkCallerExample.Companion.retrofit
import app.api.client.SdkCallerExample.Companion.setUp
import app.api.client.SdkCallerExample.GameService
import app.api.client.SdkCallerExample.Player
import app.api.client.adapter.ResponseAdapterFactory
import app.api.client.converter.JsonConverterFactory
import app.api.client.progress.ProgressDialogHelper
import app.sdk.SdkClient
import app.sdk.info.ClientInfo
import app.ui.lifecycle.LifecycleFragment
import app.ui.lifecycle.WindowHost
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.core.api.entity.WebViewCall
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable
import core.api.ApiOptions
import java.io.IOException
import java.lang.reflect.Type
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import login.LoginManager
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    /**
     * Reads the same endpoint as GameService.me three ways, so the tests can compare a decoded
     * body, a whole Response and a Result.
     */
    interface Service : GameService {
        @GET("players/me")
        fun meResponse(): ApiCall<Response<Player>>

        @GET("players/me")
        fun meResult(): ApiCall<Result<Player>>

        /**
         * Never reaches the server: WebViewCallAdapter only takes the built request URL, which is
         * why the delivery test counts five requests for six calls.
         */
        @GET("events/{id}")
        fun event(@retrofit2.http.Path("id") id: Int): WebViewCall
    }

    /**
     * Marked Pageable, so the converter reads the whole object, paging included, instead of
     * unwrapping content.
     */
    class Page(val content: List<Player>, val paging: Map<String, Int>) : Pageable

    val server = MockWebServer()
    lateinit var activity: Activity

    @Before
    fun signIn() {
        activity = Robolectric.setupActivity(Activity::class.java)
        setUp(activity, "access-token")
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    /**
     * Enqueues the call and blocks until one callback fires, returning the success value or the
     * Throwable for the caller to cast.
     */
    fun <T> result(call: ApiCall<T>): Any? {
        var result: Any? = null
        // A null body is stored as the text null because awaitMain stops only once result is
        // non-null.
        call.enqueue({ result = it ?: "null" }, { result = it })
        awaitMain { result != null }
        return result
    }

    /**
     * The Authorization header needs both a stored token and a current activity; the client
     * headers come from the NNG credentials that setUp stored.
     */
    @Test
    fun headersCarryTheClientAndABearerTokenOnlyWhenSignedIn() {
        val headers = ApiClientConfig.getHeaders()
        assertTrue(headers["User-Agent"]!!.endsWith("  NAVER(client; glink; 100; 1.2.0)"))
        assertEquals("client-id", headers["X-Naver-Client-Id"])
        assertEquals("client-secret", headers["X-Naver-Client-Secret"])
        assertEquals("Bearer access-token", headers["Authorization"])

        setUp(activity, null)
        assertNull(ApiClientConfig.getHeaders()["Authorization"])
        setUp(activity, "access-token")
        // With the token still stored but no activity, the header is left out too.
        ActivityHolder.currentActivity = null
        assertNull(ApiClientConfig.getHeaders()["Authorization"])
    }

    /**
     * A stored token and an activity but no LoginManager.instance makes getHeaders throw
     * IllegalStateException.
     */
    @Test(expected = IllegalStateException::class)
    fun aSignedInUserWithoutTheLoginSetUpIsRefused() {
        LoginManager.instance = null
        ApiClientConfig.getHeaders()
    }

    @Test
    fun eachRequestUrlIsSignedWithTheClientSecret() {
        server.enqueue(MockResponse().setBody("""{"content": {"name": "Solar", "level": 12}}"""))
        result(retrofit(server).create(GameService::class.java).me())

        val url = server.takeRequest().requestUrl
        val ts = url.queryParameter("ts")!!
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("client-secret".toByteArray(), "HmacSHA1")) }
        // The HMAC input is the URL before ts and mac were added, here the server address plus
        // players/me, followed by ts.
        val expected = Base64.getEncoder().encodeToString(mac.doFinal((server.url("/players/me").toString() + ts).toByteArray()))
        assertEquals(expected, url.queryParameter("mac"))
    }

    @Test
    fun withoutCredentialsTheOriginalUrlGoesOut() {
        // Empty credentials make getCredentials throw IllegalStateException, yet the request must
        // still go out unchanged.
        SdkClient.clientInfo = ClientInfo()
        server.enqueue(MockResponse())
        val client = OkHttpClient.Builder().apply { ApiClientConfig.getInterceptors().forEach { addInterceptor(it) } }.build()
        client.newCall(Request.Builder().url(server.url("/players/me?x=1")).build()).execute().close()

        assertEquals("/players/me?x=1", server.takeRequest().path)
    }

    @Test
    fun apiCallsDeliverTheBodyTheWholeResponseOrAResultAndWebViewCallsOnlyTheirUrl() {
        val service = retrofit(server).create(Service::class.java)
        server.enqueue(MockResponse().setBody("""{"content": {"name": "Solar", "level": 12}}"""))
        assertEquals("Solar", (result(service.me()) as Player).name)

        server.enqueue(MockResponse().setResponseCode(201).setBody("""{"content": {"name": "Luna", "level": 3}}"""))
        // A Response return type gets the whole response, so its status, 201 here, is readable and
        // the body is already a Player.
        val response = result(service.meResponse()) as Response<*>
        assertEquals(201, response.code())
        assertEquals("Luna", (response.body() as Player).name)

        server.enqueue(MockResponse().setResponseCode(404).setBody("{}"))
        // With a plain body type, an error status reaches the failure callback as HttpException
        // carrying the code.
        assertEquals(404, (result(service.me()) as HttpException).code())

        server.enqueue(MockResponse().setBody("""{"content": {"name": "Terra", "level": 7}}"""))
        assertEquals("Terra", ((result(service.meResult()) as Result<*>).getOrNull() as Player).name)
        server.enqueue(MockResponse().setResponseCode(404).setBody("{}"))
        // With a Result type, a 404 arrives through the success callback as a failed Result
        // holding the HttpException.
        assertEquals(404, ((result(service.meResult()) as Result<*>).exceptionOrNull() as HttpException).code())

        assertEquals(server.url("/events/5").toString(), service.event(5).url)
        // me, meResponse, me and two meResult calls make five requests; event added none.
        assertEquals(5, server.requestCount)
    }

    @Test
    fun theAdapterFactoryRefusesARawApiCallAndLeavesOtherTypesToTheNextFactory() {
        val factory = ResponseAdapterFactory(ApiOptions())
        val retrofit = retrofit(server)
        assertNull(factory.get(String::class.java, arrayOf(), retrofit))
        val entity = object : TypeToken<ApiCall<Response<List<Player>>>>() {}.type
        // For ApiCall<Response<List<Player>>> the type to decode is List<Player>, with the
        // Response wrapper stripped.
        assertEquals(object : TypeToken<List<Player>>() {}.type, factory.get(entity, arrayOf(), retrofit)!!.responseType())
        // A raw ApiCall, with no type argument to read the entity from, is refused.
        assertThrows(IllegalStateException::class.java) { factory.get(ApiCall::class.java, arrayOf(), retrofit) }
    }

    fun convert(type: Type, json: String): Any? =
        JsonConverterFactory().responseBodyConverter(type, arrayOf(), retrofit(server))
            .convert(ResponseBody.create(MediaType.get("application/json"), json))

    @Test
    fun theConverterUnwrapsContentAndReadsPageablesWholeWithTheirPaging() {
        val page = """{"content": [{"name": "Solar", "level": 12}], "paging": {"total": 1}}"""
        assertEquals(1, (convert(Page::class.java, page) as Page).paging["total"])
        // The same JSON read as List<Player> is unwrapped to its content, one player at level 12.
        assertEquals(12, (convert(object : TypeToken<List<Player>>() {}.type, page) as List<*>).map { (it as Player).level }.single())
    }

    @Test
    fun theConverterReadsArraysAndPrimitivesDirectlyAndRefusesAnObjectWithoutContent() {
        // A top-level array has no content to unwrap and is read as the list itself.
        assertEquals("Luna", (convert(object : TypeToken<List<Player>>() {}.type, """[{"name": "Luna"}]""") as List<*>).map { (it as Player).name }.single())
        assertEquals(42, convert(Int::class.javaObjectType, "42"))
        assertThrows(Exception::class.java) { convert(Player::class.java, """{"name": "Solar"}""") }
    }

    /** The popup of a call with showProgress, over the newest window of the activity's hosts. */
    fun showProgressOverAHost(cancelable: Boolean): ApiCall<Player> {
        // A Dialog already has getWindow, so it satisfies WindowHost with an empty body.
        val host = object : Dialog(activity), WindowHost {}
        host.show()
        val fragment = LifecycleFragment()
        fragment.hosts.add(host)
        activity.fragmentManager.beginTransaction().add(fragment, "LIFECYCLE_FRAGMENT_TAG").commitNow()
        // The one-second header delay keeps the call running long enough for the popup to show and
        // be tapped.
        server.enqueue(MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setBody("""{"content": {"name": "Solar"}}"""))
        return retrofit(server, ApiOptions(showProgress = true, cancelable = cancelable)).create(GameService::class.java).me()
    }

    @Test
    fun aProgressPopupShowsOverTheHostWindowWhileTheCallRuns() {
        val call = showProgressOverAHost(cancelable = false)
        var player: Player? = null
        call.enqueue({ player = it }, { throw it })
        // The popup is shown by a posted task, so the test runs the main looper until it is up.
        awaitMain { ProgressDialogHelper.progressRef?.get()?.isShowing == true }
        assertTrue(ProgressDialogHelper.isShowing)

        awaitMain { player != null }
        // ApiCall's delivery dismisses the popup before calling onSuccess, so it is already gone
        // once player is set.
        assertFalse(ProgressDialogHelper.isShowing)
    }

    @Test
    fun tappingACancelablePopupCancelsTheCall() {
        val call = showProgressOverAHost(cancelable = true)
        var failure: Throwable? = null
        call.enqueue({ throw AssertionError("the call was not cancelled") }, { failure = it })
        awaitMain { ProgressDialogHelper.progressRef?.get()?.isShowing == true }

        // Tapping the popup's background runs the listener ApiCall passed to ShowProgressTask,
        // which cancels the call.
        ProgressDialogHelper.progressRef!!.get()!!.contentView!!.findViewById<View>(R.id.progress_bg).performClick()
        awaitMain { failure != null }
        // The cancelled call fails with an IOException, delivered through onFailure after the
        // popup is dismissed.
        assertTrue(failure is IOException)
        assertFalse(ProgressDialogHelper.isShowing)
    }
}
