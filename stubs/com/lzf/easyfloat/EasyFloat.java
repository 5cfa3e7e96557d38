/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry serves: the members the app calls,
 * written from its callers. One floating view at a time, added to the WindowManager as an
 * application overlay (needs SYSTEM_ALERT_WINDOW), removed by dismiss().
 */
package com.lzf.easyfloat;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;

public class EasyFloat {
    private static View floatView;
    private static WindowManager floatWindowManager;

    private final Context context;
    private int gravity;
    private int offsetX;
    private int offsetY;
    private boolean widthMatch;
    private boolean heightMatch;
    private boolean dragEnable = true;
    private int layoutId;
    private OnInvokeView invokeView;

    private EasyFloat(Context context) {
        this.context = context;
    }

    public static EasyFloat with(Context context) {
        return new EasyFloat(context);
    }

    /** The view stays until dismiss(), over every app (ALL_TIME), whatever is passed. */
    public EasyFloat setShowPattern(ShowPattern showPattern) {
        return this;
    }

    public EasyFloat setGravity(int gravity, int offsetX, int offsetY) {
        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    public EasyFloat setMatchParent(boolean widthMatch, boolean heightMatch) {
        this.widthMatch = widthMatch;
        this.heightMatch = heightMatch;
        return this;
    }

    /** Show and hide without animation: only null is taken. */
    public EasyFloat setAnimator(Animator animator) {
        return this;
    }

    public EasyFloat setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
        return this;
    }

    public EasyFloat setLayout(int layoutId, OnInvokeView invokeView) {
        this.layoutId = layoutId;
        this.invokeView = invokeView;
        return this;
    }

    /** Inflates the layout, hands it to the OnInvokeView and adds it over the screen. */
    public void show() {
        dismiss();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        if (invokeView != null) {
            invokeView.invoke(view);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                widthMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                heightMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | (dragEnable ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE),
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = offsetX;
        params.y = offsetY;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, params);
        floatView = view;
        floatWindowManager = windowManager;
    }

    /** Removes the floating view; called off the main thread, it does so on the main thread. */
    public static void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(EasyFloat::dismiss);
            return;
        }
        if (floatView != null) {
            floatWindowManager.removeViewImmediate(floatView);
            floatView = null;
            floatWindowManager = null;
        }
    }

    public static boolean isShow() {
        return floatView != null;
    }
}
