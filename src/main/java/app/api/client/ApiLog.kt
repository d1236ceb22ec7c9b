/*
 * One shared ApiLogger for the API client, logging under tag ApiClient.
 */
package app.api.client

import core.api.client.log.ApiLogger

object ApiLog {
    val logger = ApiLogger.create("ApiClient")
}
