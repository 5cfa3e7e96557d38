/*
 * Posts task reports through a file. start writes the report as JSON to a new file under
 * filesDir/reports and queues work that carries only the file's path. body reads the file back
 * when the work runs. doWork deletes the file on any outcome except a retry.
 */
package com.branezo.routerservice.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskReport;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.GsonUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Task result report (client/exeReport). The report is written to a file first, since a report
 * can outgrow what WorkManager lets a request carry; the file goes once it is posted.
 */
public class ReportWork extends JsonPostWork {
    private static final String REPORT_FILE = "report_file";

    public ReportWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(TaskReport report) {
        try {
            File dir = new File(ToolKitApp.getApplication().getFilesDir(), "reports");
            dir.mkdirs();
            // The task id plus a random UUID keeps two reports of the same task from overwriting
            // each other's file.
            File file = new File(dir, report.getTaskId() + "_" + UUID.randomUUID() + ".json");
            Files.write(file.toPath(), GsonUtils.toJson(report).getBytes(StandardCharsets.UTF_8));
            WorkManager.getInstance(ToolKitApp.getApplication()).enqueue(
                    request(ReportWork.class, new Data.Builder().putString(REPORT_FILE, file.getPath()).build(), 0));
        } catch (Exception e) {
            // A failed write or enqueue reaches the caller as an unchecked exception; a file that
            // was already written is left in place.
            throw new IllegalStateException("task report not queued", e);
        }
    }

    @Override
    protected String body() throws Exception {
        File file = new File(getInputData().getString(REPORT_FILE));
        // A missing file gives null, which JsonPostWork treats as nothing to post and ends as a
        // success.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    @Override
    protected Call<?> post(RequestBody body) {
        return RetrofitHelper.instance().getStrApiService(ApiService.class).exeReport(body);
    }

    @NonNull
    @Override
    public Result doWork() {
        Result result = super.doWork();
        // A retry keeps the file for the next run; success and failure, including failure after
        // the fifth attempt, delete it.
        if (!(result instanceof Result.Retry)) {
            new File(getInputData().getString(REPORT_FILE)).delete();
        }
        return result;
    }
}
