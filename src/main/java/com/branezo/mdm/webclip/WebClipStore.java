/*
 * Stores the web-clip list under one preference key as a Gson JSON array and reads it back. Saving
 * null and calling clear both write an empty string, which load turns into an empty list.
 */
package com.branezo.mdm.webclip;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branezo.toolkit.bean.ShortcutWebUrlData;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists the web-clip list as JSON in the app's shared preferences.
 */
public final class WebClipStore {
    private static final String KEY = "web_clip_list";

    private WebClipStore() {
    }

    public static void save(List<ShortcutWebUrlData> list) {
        SPUtils.instance().put(KEY, list == null ? "" : GsonUtils.toJson(list));
    }

    public static void clear() {
        SPUtils.instance().put(KEY, "");
    }

    public static List<ShortcutWebUrlData> load() {
        String json = SPUtils.instance().getString(KEY, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<ShortcutWebUrlData> list =
                GsonUtils.fromJson(json, new TypeToken<List<ShortcutWebUrlData>>() {}.getType());
        // load never returns null: empty storage or JSON that parses to null both give a new empty
        // list.
        return list == null ? new ArrayList<>() : list;
    }

}
