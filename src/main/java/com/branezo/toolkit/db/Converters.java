/*
 * Turns values that Room cannot store directly into JSON text and back, using GsonUtils for every
 * conversion. Each type has a pair of methods, one that writes text and one that reads it. The
 * reading side builds a TypeToken so that the full generic type, such as List<Long>, survives
 * erasure and the right element type can be filled in.
 */
package com.branezo.toolkit.db;

import androidx.room.TypeConverter;

import com.google.gson.reflect.TypeToken;
import com.branezo.toolkit.bean.AppTimeFence;
import com.branezo.toolkit.bean.TimeFence;
import com.branezo.toolkit.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class Converters {
    @TypeConverter
    public static Map<String, String> fromString(String value) {
        // The anonymous TypeToken subclass keeps Map<String, String> as its type argument, which
        // getType reads back at run time.
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        return GsonUtils.fromJson(value, mapType);
    }

    /**
     * Serializes the map with GsonUtils; AppPolicyDao_Impl binds the result to the appPermissions
     * column, or binds NULL if the result is null.
     */
    @TypeConverter
    public static String mapToString(Map<String, String> map) {
        return GsonUtils.toJson(map);
    }


    @TypeConverter
    public static List<String> stringToList(String data) {
        Type listtype = new TypeToken<List<String>>() {
        }.getType();
        return GsonUtils.fromJson(data, listtype);
    }

    @TypeConverter
    public static String listToString(List<String> someObjects) {
        return GsonUtils.toJson(someObjects);
    }

    @TypeConverter
    public static List<Integer> stringToListInt(String data) {
        Type listType = new TypeToken<List<Integer>>() {
        }.getType();
        return GsonUtils.fromJson(data, listType);
    }

    @TypeConverter
    public static String listIntToString(List<Integer> someObjects) {
        return GsonUtils.toJson(someObjects);
    }

    @TypeConverter
    public static List<Long> stringToListLong(String data) {
        Type listType = new TypeToken<List<Long>>() {
        }.getType();
        return GsonUtils.fromJson(data, listType);
    }

    @TypeConverter
    public static String listLongToString(List<Long> someObjects) {
        return GsonUtils.toJson(someObjects);
    }

    @TypeConverter
    public static List<TimeFence> stringToListTimeFence(String data) {
        Type listType = new TypeToken<List<TimeFence>>() {
        }.getType();
        return GsonUtils.fromJson(data, listType);
    }

    @TypeConverter
    public static String listTimeFenceToString(List<TimeFence> someObjects) {
        return GsonUtils.toJson(someObjects);
    }

    /**
     * Used by AppTimeFenceDao_Impl when reading the timeVal column; listTimeValToString below is
     * the matching writer.
     */
    @TypeConverter
    public static List<AppTimeFence.TimeVal> stringToListTimeVal(String data) {
        Type listType = new TypeToken<List<AppTimeFence.TimeVal>>() {
        }.getType();
        return GsonUtils.fromJson(data, listType);
    }

    @TypeConverter
    public static String listTimeValToString(List<AppTimeFence.TimeVal> someObjects) {
        return GsonUtils.toJson(someObjects);
    }

}
