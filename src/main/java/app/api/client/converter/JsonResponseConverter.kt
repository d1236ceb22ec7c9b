/*
 * Decodes response bodies into the requested type with Gson. JSON objects are unwrapped through
 * extractBody, while arrays and primitives are mapped directly. The body is always closed, and any
 * failure is logged with the type and rethrown.
 */
package app.api.client.converter

import core.api.client.log.ApiLogger
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter

class JsonResponseConverter<T>(
        val gson: Gson,
        val type: Type
) : Converter<ResponseBody, Any> {

    val logger = ApiLogger.create("NNGApiResponseBodyConverter")

    val contentKey = "content"
    val pagingKey = "paging"

    override fun convert(value: ResponseBody): Any? {
        try {
            // The whole body is parsed into a tree first, so its shape can be checked before
            // mapping.
            val body = JsonParser().parse(value.charStream())

            return if (body.isJsonObject) {
                extractBody(gson, body, type)
            } else {
                gson.fromJson<T>(body, type)
            }
        } catch (e: Exception) {
            logger.error("JSONConverter::Type:" + type.toString() + "response:" + value, e)
            throw  e
        } finally {
            value.close()
        }
    }

    fun <T> extractBody(gson: Gson, value: JsonElement, type: Type): T {
        try {
            val jsonObject = value.asJsonObject
            var bodyElement: JsonElement

            // An object without a content key fails with a plain Exception, which is logged here
            // and then again in convert.
            if (jsonObject.has(contentKey)) {
                // Pageable types are parsed from the whole object, the rest from "content"
                bodyElement = if (jsonObject.has(pagingKey)
                        && Pageable::class.java.isAssignableFrom(TypeToken.get(type).rawType)
                ) {
                    jsonObject
                } else {
                    jsonObject[contentKey]
                }
            } else {
                throw Exception()
            }
            return gson.fromJson(bodyElement, type)
        } catch (e: Exception) {
            logger.error("JSONConverter::Type:" + type.toString() + "response:" + value, e)
            throw  e
        }
    }
}
