package com.navercorp.nng.android.core.api.entity

/** The address of a page that a service method names, for a web view to open. */
class WebViewCall(val url: String)
