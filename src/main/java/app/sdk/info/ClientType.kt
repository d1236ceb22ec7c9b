/*
 * The kinds of client that ClientInfo keys credentials by; NNG is the only one.
 */
package app.sdk.info

enum class ClientType {
    NNG
}
