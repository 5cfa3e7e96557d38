/*
 * Shows a confirmation dialog in a new task, so code without an activity of its own can ask the
 * user before a file task runs. start() puts the task extend and the remind type into the intent.
 * onCreate reads them back and shows GetFileRemindDialog at once. When the user confirms, the ok
 * callback runs either the source-file task or the sync-schedule check, then closes the activity.
 */
package com.branezo.routerservice.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.branezo.file.ui.dialog.GetFileRemindDialog;
import com.branezo.routerservice.R;
import com.branezo.routerservice.filemanager.DownloadFileManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.download.DownloadManager;

public class GetFileRemindActivity extends AppCompatActivity {

    private static final String SOURCE_FILE_TASK_EXTEND = "source_file_task_extend";
    private static final String GET_FILE_REMIND_TYPE = "get_file_remind_type";
    private static final String GET_FILE_REMIND_TAG = "get_file_remind_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_file_remind);

        String sourceFileTaskExtend = getIntent().getStringExtra(SOURCE_FILE_TASK_EXTEND);
        String fileRemindType = getIntent().getStringExtra(GET_FILE_REMIND_TYPE);

        GetFileRemindDialog.newInstance(new GetFileRemindDialog.GetFileRemindListener() {
            @Override
            public void ok() {
                // Only the exact type "source_file" runs the source-file task; any other value
                // goes to the sync-schedule check with the same extend.
                if (fileRemindType.equals("source_file")) {
                    DownloadManager.instance().executeSourceFileTask(sourceFileTaskExtend);
                } else {
                    DownloadFileManager.getInstance().checkSyncSchedule(sourceFileTaskExtend);
                }
                // The only finish() call here sits in ok, after the chosen task has been started.
                finish();
            }
        })
                .showNow(getSupportFragmentManager(), GET_FILE_REMIND_TAG);
    }

    public static void start(String sourceFileTaskExtend, String remindType) {
        Intent intent = new Intent(ToolKitApp.getApplication(), GetFileRemindActivity.class);
        // The intent is started from the application context, not an activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to accept it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SOURCE_FILE_TASK_EXTEND, sourceFileTaskExtend);
        intent.putExtra(GET_FILE_REMIND_TYPE, remindType);
        ToolKitApp.getApplication().startActivity(intent);
    }
}
