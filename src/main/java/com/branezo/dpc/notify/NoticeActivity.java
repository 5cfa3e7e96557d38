/*
 * Shows a 60-second countdown dialog that warns of a shutdown or, for any other type, a reboot.
 * The activity closes itself when the count runs out or when the user presses the button. onCreate
 * reads the type and computes the end time used in the message. startDialog shows the first dialog
 * with "60s". A Handler then ticks once a second, decrements the shared time field and updates the
 * dialog. The activity only displays the notice; it does not shut down or reboot anything itself.
 */
package com.branezo.dpc.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.branezo.dpc.R;
import com.branezo.dpc.callback.ClickCallback;
import com.branezo.toolkit.utils.TimeUtils;

public class NoticeActivity extends AppCompatActivity {
    private static final String PARA_TYPE = "para_type";
    public static final String TYPE_REBOOT = "reboot";
    public static final String TYPE_SHUT = "shut";
    /**
     * Seconds left to display; startDialog resets it to 60, and each tick shows the value and then
     * decrements it.
     */
    private int         time            = 60;
    private String      noticeType;
    private CustomDialog customDialog;

    public static void start(Context context, String type){
        Intent intent= new Intent(context,NoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARA_TYPE,type);
        context.startActivity(intent);
    }

    private String      endTimeStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        noticeType  = getIntent().getStringExtra(PARA_TYPE);
        // The end time is fixed once, 60 000 ms after creation, to match the 60-second countdown.
        endTimeStr  = TimeUtils.getHSDate(System.currentTimeMillis()+60000);
        startDialog();
    }

    /**
     * "60s" shows at once and time becomes 59. Ticks a second apart then show "59s" down to "1s".
     * The next tick finds time at 0, dismisses the dialog and finishes, about 60 seconds after the
     * start.
     */
    private void startDialog() {
        customDialog = getPowerOffDialog();
        time         = 60;
        customDialog.setTime(time+"s");
        customDialog.setPositiveButton(new ClickCallback() {
            @Override
            public void onClick() {
                // Removing the queued tick first keeps it from reaching the dialog after finish.
                handler.removeMessages(1);
                NoticeActivity.this.finish();
            }
        });
        time--;
        handler.sendEmptyMessageDelayed(1,1000);
    }

    /**
     * Only what == 1 is handled. Each tick reposts itself, so removeMessages(1) is the only thing
     * that ends the chain early.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    String  timeStr = time+"s";
                    if(time>0){
                        // If no dialog is held, a new one is built and shown before the time is
                        // updated.
                        if(customDialog==null){
                            customDialog= getPowerOffDialog();
                        }
                        customDialog.setTime(timeStr);
                        // The button callback is set again on each tick, replacing the listener
                        // with an identical one.
                        customDialog.setPositiveButton(new ClickCallback() {
                            @Override
                            public void onClick() {
                                handler.removeMessages(1);
                                NoticeActivity.this.finish();
                            }
                        });
                        time--;
                        handler.sendEmptyMessageDelayed(1,1000);
                    }else {
                        customDialog.dismiss();
                        NoticeActivity.this.finish();
                    }
                    break;
            }
        }
    };

    /**
     * 关机/重启提示对话框
     *
     * @return CustomDialog
     */
    public CustomDialog getPowerOffDialog() {
        // Each call creates and shows a new dialog and stores it in customDialog, replacing any
        // earlier reference. Every type other than TYPE_SHUT, including null, gets the reboot
        // text.
        customDialog = new CustomDialog(this);
        if (TextUtils.equals(noticeType, TYPE_SHUT)) {
            customDialog.setTitle(getString(R.string.power_off_title));
            customDialog.setMessage(getString(R.string.power_off_content,endTimeStr));
        } else {
            customDialog.setTitle(getString(R.string.reboot_title));
            customDialog.setMessage(getString(R.string.reboot_content,endTimeStr));
        }
        customDialog.show();
        return customDialog;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, so no tick reaches the dialog of a destroyed activity.
        handler.removeMessages(1);
        // Dismissing keeps the dialog's window from outliving the activity.
        if (customDialog != null) {
            customDialog.dismiss();
        }
        super.onDestroy();
    }
}
