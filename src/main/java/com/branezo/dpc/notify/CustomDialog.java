/*
 * A non-cancelable dialog built from the dialog_custom layout, whose title, message, time and
 * positive-button views are looked up once and then filled through setters. The single-argument
 * constructor inflates the layout, binds those views, sizes and types the window and turns off
 * cancelling. The other two constructors only forward to Dialog, so the setters find bound views
 * only after the first one has run. The positive button runs the optional callback and then
 * dismisses the dialog.
 */
package com.branezo.dpc.notify;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.branezo.dpc.R;
import com.branezo.dpc.callback.ClickCallback;

/**
 * 自定义对话框,对话框样式参照dialog_custom.xml
 */
public class CustomDialog extends Dialog {
    private TextView title;
    private TextView time;
    private TextView positiveButtonText;
    private TextView message;

    /**
     * Views are bound before anything else so the setters can write to them. With
     * setCancelable(false), neither back nor an outside touch closes the dialog; only the positive
     * button or dismiss() does.
     */
    public CustomDialog(Context context) {
        super(context);
        initContentView();
        initDialogWidth();
        setCancelable(false);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 初始化布局
     */
    private void initContentView() {
        super.setContentView(R.layout.dialog_custom);
        title = findViewById(R.id.title);
        time = findViewById(R.id.time);
        positiveButtonText = findViewById(R.id.positiveButton);
        message = findViewById(R.id.message);
    }

    /**
     * 初始化弹窗大小
     */
    private void initDialogWidth() {
        // Makes the window 85% as wide as the default display, as reported by Display.getWidth,
        // and leaves the height to the layout.
        WindowManager    windowManager    = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display    display    = windowManager.getDefaultDisplay();
            if (display != null) {
                Window    window    = getWindow();
                    // Marks the window as a system alert overlay, which Android allows only when
                    // the app holds the system alert window permission.
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                if (window != null) {
                    WindowManager.LayoutParams    attributes    = window.getAttributes();
                    if (attributes != null) {
                        // intValue truncates the product, so a 1080 px display gives 918 px and a
                        // 1001 px display gives 850 px, since 850.85 loses its fraction.
                        Double d = display.getWidth() * 0.85;
                        attributes.width = d.intValue();
                        window.setAttributes(attributes);
                    }
                }
            }
        }
    }

    /**
     * 设置确定按钮点击事件
     *
     * @param clickCallback 点击回调
     */
    public void setPositiveButton(final ClickCallback clickCallback) {
        // Each call replaces the previous listener, so only the latest callback runs. A null
        // callback still closes the dialog.
        positiveButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickCallback) {
                    clickCallback.onClick();
                }
                dismiss();
            }
        });
    }

    /**
     * 设置对话框标题
     *
     * @param title 标题文本
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * 设置对话框内容
     *
     * @param message 内容文本
     */
    public void setMessage(String message) {
        this.message.setText(message);
    }

    /**
     * Shows the string as given; the countdown in this package passes values such as "59s".
     */
    public void setTime(String time) {
        this.time.setText(time);
    }
}
