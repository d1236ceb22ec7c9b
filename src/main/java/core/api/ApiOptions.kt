/*
 * The options that a client's calls run with: whether a progress popup shows while a call runs,
 * and whether a tap on it cancels the call.
 */
package core.api

class ApiOptions(val showProgress: Boolean = false, val cancelable: Boolean = false)
