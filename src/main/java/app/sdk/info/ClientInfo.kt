/*
 * The credentials that the SDK was set up with, one pair for each kind of client.
 */
package app.sdk.info

class Credentials(val clientId: String, val clientSecret: String)

class ClientInfo(private val credentials: Map<ClientType, Credentials> = emptyMap()) {

    fun getCredentials(type: ClientType): Credentials =
        credentials[type] ?: throw IllegalStateException("No credentials for $type")
}
