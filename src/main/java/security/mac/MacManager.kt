/*
 * Signs a URL: the current time in milliseconds and a Base64 HMAC-SHA1 of the URL followed by that
 * time, keyed with the NNG client secret, are appended as the query parameters ts and mac.
 */
package security.mac

import app.sdk.SdkClient
import app.sdk.info.ClientType
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.HttpUrl

object MacManager {

    fun getEncryptUrl(url: String): String {
        val secret = SdkClient.clientInfo.getCredentials(ClientType.NNG).clientSecret
        val ts = System.currentTimeMillis().toString()
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA1"))
        val signature = Base64.getEncoder().encodeToString(mac.doFinal((url + ts).toByteArray()))
        return HttpUrl.get(url).newBuilder()
            .addQueryParameter("ts", ts)
            .addQueryParameter("mac", signature)
            .build().toString()
    }
}
