package app.sdk

import app.sdk.info.ClientInfo

/** The SDK's client: the credentials that it was set up with. */
object SdkClient {
    var clientInfo = ClientInfo()
}
