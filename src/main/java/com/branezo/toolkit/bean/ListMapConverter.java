/*
 * Room type converter that stores a list of string maps as one JSON text column and rebuilds the
 * list when it is read.
 */
package com.branezo.toolkit.bean;

import androidx.room.TypeConverter;

import com.google.gson.reflect.TypeToken;
import com.branezo.toolkit.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ListMapConverter {

    @TypeConverter
    public static String objectToString(List<Map<String, String>> mapList) {
        return GsonUtils.toJson(mapList);
    }

    @TypeConverter
    public List<Map<String, String>> stringToObject(String data) {
        // TypeToken keeps the generic element types that erasure would drop.
        Type t = new TypeToken<List<Map<String, String>>>() {
        }.getType();

        return GsonUtils.fromJson(data, t);
    }
}
