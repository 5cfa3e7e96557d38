/*
 * Shows upload records from the local database in two collapsible lists, one for uploads in
 * progress and one for completed ones, each with a count in its header. After the view exists, the
 * adapters are built over empty lists. Both lists are then loaded on an IO thread and delivered on
 * the main thread. Two event-bus channels trigger reloads: one reloads only the in-progress list
 * and the other reloads both.
 */
package com.branezo.file.ui;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.branezo.file.R;
import com.branezo.file.databinding.FragmentUploadBinding;
import com.branezo.file.ui.adapter.UploadCompletedAdapter;
import com.branezo.file.ui.adapter.UploadProcessingAdapter;
import com.branezo.toolkit.bean.UploadFileData;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.download.UploadManager;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.vm.BaseFragment;
import com.branezo.toolkit.vm.NoViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class UploadFragment extends BaseFragment<NoViewModel, FragmentUploadBinding> {


    /**
     * Created in initView; the load callbacks call setList on them, so initView must run before
     * any load delivers.
     */
    private UploadProcessingAdapter processingAdapter;
    private UploadCompletedAdapter completedAdapter;
    /**
     * These start empty and are handed to the adapters at creation; later loads replace the
     * contents through setList instead.
     */
    private List<UploadFileData> processingList = new ArrayList<>();
    private List<UploadFileData> completedList = new ArrayList<>();

    public static UploadFragment newInstance(String param1, String param2) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the two loads, whose main-thread callbacks dereference the adapters and
        // the binding.
        initView();
        initProcessingData();
        initCompletedData();
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed. The
        // posted string is ignored, and any post reloads only the in-progress list.
        LiveDataBus.get().with("transfer_file_upload_processing", String.class).observe(getViewLifecycleOwner(), new Observer<String>() {

            @Override
            public void onChanged(String result) {
                initProcessingData();
            }
        });
        // Any post on this channel reloads both lists, each with its own independent query.
        LiveDataBus.get().with("transfer_file_upload_refresh_all", String.class).observe(getViewLifecycleOwner(), new Observer<String>() {

            @Override
            public void onChanged(String result) {
                initProcessingData();
                initCompletedData();
            }
        });
    }

    private void initView() {
        processingAdapter = new UploadProcessingAdapter(processingList);
        completedAdapter = new UploadCompletedAdapter(completedList);

        binding.rvProcessing.setNestedScrollingEnabled(false);
        binding.rvProcessing.setHasFixedSize(true);
        binding.rvProcessing.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvProcessing.setAdapter(processingAdapter);
        binding.rvCompleted.setNestedScrollingEnabled(false);
        binding.rvCompleted.setHasFixedSize(true);
        binding.rvCompleted.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvCompleted.setAdapter(completedAdapter);

        binding.llcProcessing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This toggles the list between shown and gone. The icon is
                // chosen from the new visibility, so it must be set after the toggle.
                binding.rvProcessing.setVisibility(binding.rvProcessing.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                binding.imgProcessingExpand.setImageResource(binding.rvProcessing.getVisibility() == View.VISIBLE ? R.drawable.ic_transfer_expand : R.drawable.ic_transfer_shrink);
            }
        });
        binding.llcCompleted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This uses the same toggle as the in-progress header: visibility flips first,
                // then the icon follows it, showing the expand icon when the list is shown and the
                // shrink icon when it is hidden.
                binding.rvCompleted.setVisibility(binding.rvCompleted.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                binding.imgCompletedExpand.setImageResource(binding.rvCompleted.getVisibility() == View.VISIBLE ? R.drawable.ic_transfer_expand : R.drawable.ic_transfer_shrink);
            }
        });

    }

    public void initProcessingData() {
        // The DAO call sits inside flatMap so it runs on the IO scheduler at subscription, not on
        // the calling thread. The result is then moved to the main thread before views are
        // touched.
        Observable.just("start").flatMap(
                        o -> Observable.just(TabcontrolDb.getInstance().getUploadFileDao().getProcessingList(UploadManager.UPLOAD_STATUS_COMPLETE)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uploadFileData -> {
                    // A failed query or a null result (an error in Observable.just) leaves the
                    // previous list and count unchanged. An empty list clears the adapter and
                    // shows a count of zero.
                    if (uploadFileData != null) {
                        processingAdapter.setList(uploadFileData);
                        // MessageFormat puts the size between full-width parentheses, so 3 rows
                        // give "（3）". It also groups large numbers, so 1234 becomes "1,234" in an
                        // English locale.
                        binding.tvProcessingCount.setText(MessageFormat.format("（{0}）", uploadFileData.size()));
                    }

                }, throwable -> LogUtils.e("upload processing list: " + throwable.getMessage()));

    }

    /**
     * Uses the same pipeline as initProcessingData, but with the completed-list query, adapter and
     * counter. Both queries pass the same UPLOAD_STATUS_COMPLETE value, and the DAO decides which
     * rows each one returns.
     */
    public void initCompletedData() {
        Observable.just("start").flatMap(
                        o -> Observable.just(TabcontrolDb.getInstance().getUploadFileDao().getCompletedList(UploadManager.UPLOAD_STATUS_COMPLETE)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uploadFileData -> {
                    // A null or failed result leaves the previous completed list and count
                    // unchanged; the error is only logged.
                    if (uploadFileData != null) {
                        completedAdapter.setList(uploadFileData);
                        binding.tvCompletedCount.setText(MessageFormat.format("（{0}）", uploadFileData.size()));
                    }
                }, throwable -> LogUtils.e("upload completed list: " + throwable.getMessage()));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_upload;
    }
}
