package login

/** The SDK's login; instance is set when the login is set up. */
class LoginManager {
    companion object {
        var instance: LoginManager? = null
    }
}
