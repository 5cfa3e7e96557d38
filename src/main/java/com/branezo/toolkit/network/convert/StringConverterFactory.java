package com.branezo.toolkit.network.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands a reply's body on as the raw text, for calls that return String.
 */
public class StringConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != String.class) {
            // Returning null lets Retrofit try the next converter factory for any other type.
            return null;
        }
        // Reads the whole body into memory as text.
        return (Converter<ResponseBody, String>) ResponseBody::string;
    }
}
