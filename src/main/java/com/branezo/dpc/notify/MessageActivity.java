/*
 * Shows a message carried in intent extras (title, text, optional image URL, type and a
 * lock-packages flag) in one reusable AlertDialog over the activity. Every delivery, whether
 * through onCreate or onNewIntent, goes through showMsg. That method builds the dialog and its
 * inflated view once. After that it either refreshes the dialog already on screen, or shows it and
 * counts the show. The activity finishes when the counted shows have all been dismissed, and first
 * resets the single-lock packages through KioskUtils if the latest intent asked for it. The static
 * helpers build the intent, and start also clears the existing task.
 */
package com.branezo.dpc.notify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.branezo.dpc.R;
import com.branezo.dpc.kiosk.KioskUtils;

public class MessageActivity extends AppCompatActivity {
    /**
     * These keys are shared by getIntent and showMsg, so both sides read and write the same
     * extras.
     */
    private static final String PARA_TITLE = "para_title";
    private static final String PARA_MESSAGE = "para_message";
    private static final String PARA_FILE_URL = "para_file_url";
    private static final String PARA_TYPE = "para_type";

    private static final String PARA_CHANGE_LOCKPKGS = "para_change_lockpkgs";

    /**
     * Counts shows not yet dismissed; the dismiss listener finishes the activity when the count
     * drops to zero or below.
     */
    private int         dialogCount     = 0;
    /**
     * Taken from the most recent intent, so a later message overwrites the flag that the dismiss
     * listener reads.
     */
    private boolean     changeLockPkgs  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        dialogCount = 0;
            showMsg(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent delivered to this running instance is shown in the same dialog as the
        // first.
        showMsg(intent);
    }

    private void showMsg(Intent intent) {
        try{

            String  title   = intent.getStringExtra(PARA_TITLE);
            String  message = intent.getStringExtra(PARA_MESSAGE);
            String  fileUrl         = intent.getStringExtra(PARA_FILE_URL);
            // A missing type reads as 0; setContent treats only type 2 as HTML.
            int     type            = intent.getIntExtra(PARA_TYPE, 0);
            changeLockPkgs          = intent.getBooleanExtra(PARA_CHANGE_LOCKPKGS,false);

            // The builder, dialog and view are created only on the first call, so later messages
            // update the same inflated view.
            if (normalDialogBuilder == null) {
                normalDialogBuilder = new AlertDialog.Builder(this);
                alertDialog = normalDialogBuilder.create();
                view_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
            }
            // Setting the listener on each call replaces the earlier one. It only dismisses; the
            // dismiss listener decides whether to finish.
            view_dialog.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            TextView tv_content = view_dialog.findViewById(R.id.message);
            TextView tv_title = view_dialog.findViewById(R.id.title);
            ImageView iv = view_dialog.findViewById(R.id.image);
            // With no URL the image is hidden. The view is reused, so a message with a URL shows
            // it again.
            if (TextUtils.isEmpty(fileUrl)) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                Glide.with(this).load(fileUrl).into(iv);
            }
            // While the dialog is on screen, only the text changes: no new listener is set and the
            // count does not grow. With two messages in a row, dialogCount stays at 1, and a
            // single dismiss takes it to 0 and finishes.
            if (alertDialog != null && alertDialog.isShowing()) {
                setContent(tv_title, tv_content, type, title, message);
                return;
            }

            // Set before setContent so that type 2, which switches to LinkMovementMethod,
            // overrides scrolling.
            tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
            setContent(tv_title, tv_content, type, title, message);
            // show() below builds a new dialog from the builder, so the listener has to be on the
            // builder beforehand to reach that dialog.
            normalDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogCount--;
                    if (dialogCount <= 0) {
                        if (changeLockPkgs) {
                            KioskUtils.resetSingleLockPkgs(false);
                        }
                        finish();
                    }
                }
            });
            // The dialog returned here replaces the one created on first use, and it is the one
            // that the button and onDestroy dismiss.
            alertDialog = normalDialogBuilder.show();
            // Calling setContentView after show() swaps the default AlertDialog layout for the
            // inflated message view.
            alertDialog.setContentView(view_dialog);
            dialogCount++;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private View                view_dialog     = null;
    private AlertDialog.Builder normalDialogBuilder;
    private AlertDialog         alertDialog     = null;

    /**
     * Type 2 renders the text as HTML with clickable links; any other type sets it as plain text.
     */
    private void setContent(TextView title, TextView message, int type, String title_str, String message_str) {
        title.setText(title_str);
        if (type == 2) {
            message.setText(Html.fromHtml(message_str));
            message.setClickable(true);
            message.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            message.setText(message_str);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK removes the activities already in the target task, so the message
     * arrives through a fresh onCreate and not through onNewIntent.
     */
    public static void start(Context context, String title, String message, String fileUrl, int type) {
        Intent  intent  = getIntent(context,title,message,fileUrl,type,false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, String title, String message, String fileUrl, int type, boolean changeLockPkgs) {
        Intent  intent  = getIntent(context,title,message,fileUrl,type,changeLockPkgs);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the intent without flags, for callers such as the notification's PendingIntent, with
     * all five extras set.
     */
    public static Intent getIntent(Context context, String title, String message, String fileUrl, int type, boolean changeLockPkgs) {
        Intent  intent  = new Intent(context, MessageActivity.class);
        intent.putExtra(PARA_TITLE, title);
        intent.putExtra(PARA_MESSAGE, message);
        intent.putExtra(PARA_FILE_URL, fileUrl);
        intent.putExtra(PARA_TYPE, type);
        intent.putExtra(PARA_CHANGE_LOCKPKGS, changeLockPkgs);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here also fires the dismiss listener, which can reset the lock packages when
        // the flag is set.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
