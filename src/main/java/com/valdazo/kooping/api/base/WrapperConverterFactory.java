/*
 * Retrofit converter factory. For each response type it first gets the wrapped factory's
 * converter, then returns a lambda that parses the envelope, checks "code" and unwraps "data".
 * String results are built from "data" directly; every other type is passed on as a fresh JSON
 * body. Request bodies go straight to the wrapped factory unchanged.
 */
package com.valdazo.kooping.api.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Every answer of the backend comes wrapped as {"code": 0, "msg": "...", "data": ...}. This
 * factory unwraps "data" and hands it to the given factory, or to a plain String when the call
 * asks for one; a non-zero code becomes an IOException with the message.
 */
public class WrapperConverterFactory extends Converter.Factory {
    private final Converter.Factory delegate;

    public WrapperConverterFactory(Converter.Factory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Fetched once per call type, outside the lambda, so each response only runs the parse.
        Converter<ResponseBody, ?> bodyConverter = delegate.responseBodyConverter(type, annotations, retrofit);
        return (Converter<ResponseBody, Object>) body -> {
            // The whole body is read as one string; a root that is not a JSON object makes Gson
            // throw instead of returning.
            JsonObject wrapper = JsonParser.parseString(body.string()).getAsJsonObject();
            // A missing "code" counts as success.
            int code = wrapper.has("code") ? wrapper.get("code").getAsInt() : 0;
            if (code != 0) {
                // Example: {"code":401} with no "msg" fails with "code 401".
                throw new IOException(wrapper.has("msg") ? wrapper.get("msg").getAsString() : "code " + code);
            }
            JsonElement data = wrapper.get("data");
            if (type == String.class) {
                // Missing or null data gives "", a primitive gives its bare text (no quotes), and
                // an object or array gives its JSON text.
                return data == null || data.isJsonNull() ? "" : data.isJsonPrimitive() ? data.getAsString() : data.toString();
            }
            // A missing "data" is passed on as the text "null".
            return bodyConverter.convert(ResponseBody.create(MediaType.get("application/json"), String.valueOf(data)));
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Requests are sent as the wrapped factory writes them, without an envelope.
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
