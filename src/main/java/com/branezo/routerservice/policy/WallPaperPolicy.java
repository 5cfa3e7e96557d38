/*
 * Sets home and lock screen wallpapers from a JSON list in the task's extend field, then records
 * the task version. Each entry carries a type code that selects both the device class it applies
 * to and the wallpaper slot. An entry with a URL is loaded as a bitmap by Glide on the handler's
 * thread and written to WallpaperManager when ready. An entry without a URL clears that slot.
 * Success is reported after the loads are queued, before any bitmap arrives.
 */
package com.branezo.routerservice.policy;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.branezo.routerservice.bean.WallpaperUrl;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.function.Consumer;

public class WallPaperPolicy extends Order {
    private static final String TAG = "WallPaperPolicy";

    public WallPaperPolicy(TaskData taskData, long id) {
        super(taskData, id);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onFail) {
        try {
            // The version is parsed before anything else, so it must be a decimal long string.
            final long version = Long.parseLong(taskData.getVersion());
            String url = taskData.getExtend();
            if (TextUtils.isEmpty(url)) {
                LogUtils.d("url is empty");
                onFail.accept(new IllegalArgumentException("url is empty"));
                return;
            }
            // The anonymous TypeToken subclass keeps the generic List<WallpaperUrl> type, so Gson
            // builds WallpaperUrl elements.
            Type type = new TypeToken<List<WallpaperUrl>>() {
            }.getType();
            List<WallpaperUrl> urlList = GsonUtils.fromJson(url, type);
            if (urlList != null && urlList.size() != 0) {
                for (WallpaperUrl wallpaperUrl : urlList) {
                    if (null == wallpaperUrl) {
                        continue;
                    }

                    // Phones use type 1 for the home screen and 3 for the lock screen; pads use 2
                    // and 4; other codes are skipped. Example: on a pad, entries of type 1 and 4
                    // apply only the type 4 entry, with FLAG_LOCK.
                    if (!DeviceUtils.isPad()) {
                        LogUtils.d("Device is cell Phone use 1,3");
                        if (wallpaperUrl.getType() == 1 || wallpaperUrl.getType() == 3) {
                            setWallpaper(wallpaperUrl.getUrl(), wallpaperUrl.getType() == 1 ? WallpaperManager.FLAG_SYSTEM : WallpaperManager.FLAG_LOCK);
                        }
                    } else {
                        LogUtils.d("Device not cell Phone use 2,4");
                        if (wallpaperUrl.getType() == 2 || wallpaperUrl.getType() == 4) {
                            setWallpaper(wallpaperUrl.getUrl(), wallpaperUrl.getType() == 2 ? WallpaperManager.FLAG_SYSTEM : WallpaperManager.FLAG_LOCK);
                        }
                    }
                }
                //save version
                SPUtils.instance().put(taskData.getName(), version);
                // Reached even when no entry matched the device, and the version is already saved
                // under the task name.
                onSuccess.accept(null);
            } else {
                LogUtils.d("url is empty: " + url);
                onFail.accept(new IllegalArgumentException("url is empty"));
            }
        } catch (IOException e) {
            // An IOException here is only printed; neither callback is called.
            e.printStackTrace();
        }
    }

    /**
     * Clears the wallpaper slot given by which when url is empty, otherwise starts an asynchronous
     * Glide load.
     */
    private void setWallpaper(String url, int which) throws IOException {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(ToolKitApp.getApplication());
        if (TextUtils.isEmpty(url)) {
            LogUtils.e("setWallpaper url is empty----");
            try {
                wallpaperManager.clear(which);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.wtf(TAG, e.getMessage(), e);
            }
        } else {
            // Glide starts a load only on the main thread.
            ThreadManager.getThreadHandler().post(() -> Glide.with(ToolKitApp.getApplication()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    LogUtils.d("onResourceReady----------");
                    try {
                        // A null crop hint uses the whole bitmap, and true allows the wallpaper to
                        // be backed up.
                        wallpaperManager.setBitmap(resource, null, true, which);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.wtf(TAG, e.getMessage(), e);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // Only logs; the bitmap is used solely inside onResourceReady, so nothing held
                    // here needs releasing.
                    LogUtils.d("onLoadCleared----------");
                }
            }));
        }
    }

}
