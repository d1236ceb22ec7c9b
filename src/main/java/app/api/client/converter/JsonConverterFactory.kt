/*
 * Gson converter factory whose response bodies go through JsonResponseConverter.
 */
package app.api.client.converter

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Defaults to a plain Gson instance; pass a configured one to change how JSON maps onto entities.
 */
class JsonConverterFactory(val gson: Gson = Gson()) : Converter.Factory() {

    /**
     * Every type gets a JsonResponseConverter whatever the annotations, so converter factories
     * added after this one get no response bodies.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> = JsonResponseConverter<Any>(gson, type)
}
