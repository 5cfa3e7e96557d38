/*
 * Shows download transfers in two collapsible RecyclerView sections, one for transfers in progress
 * and one for completed ones, each with a count label. When the view is created, initView builds
 * both adapters and the click toggles. Then initProcessingData and initCompletedData each query
 * the transfer DAO on an io thread and pass the result to their adapter on the main thread. Two
 * LiveDataBus string channels, observed for the view's lifetime, re-run the in-progress query or
 * both queries whenever any value is posted; the posted value itself is ignored.
 */
package com.branezo.file.ui;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.branezo.file.R;
import com.branezo.file.databinding.FragmentDownloadBinding;
import com.branezo.file.ui.adapter.TransferCompletedAdapter;
import com.branezo.file.ui.adapter.TransferProcessingAdapter;
import com.branezo.toolkit.bean.TransferData;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.download.DownloadManager;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.vm.BaseFragment;
import com.branezo.toolkit.vm.NoViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *      传输文件-下载列表
 * </p>
 */
public class DownloadFragment extends BaseFragment<NoViewModel, FragmentDownloadBinding> {

    /**
     * Builds the fragment with an empty arguments Bundle.
     */
    public static DownloadFragment newInstance(String param1, String param2) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * FragmentDownloadBinding is generated from this layout, so every binding field used below,
     * such as rvProcessing and tvCompletedCount, must exist in it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Created once in initView and kept for the view's life; each query result replaces their rows
     * through setList.
     */
    private TransferProcessingAdapter processingAdapter;
    private TransferCompletedAdapter completedAdapter;
    /**
     * Empty backing lists handed to the adapters at construction, so both sections render with no
     * rows until the first query returns.
     */
    private List<TransferData> processingList = new ArrayList<>();
    private List<TransferData> completedList = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before the queries start, because their main-thread callbacks call
        // setList on the adapters it creates.
        initView();
        initProcessingData();
        initCompletedData();
        //下载进度刷新数据
        LiveDataBus.get().with("transfer_file_download_processing", String.class).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String flag) {
                // Re-queries only the in-progress section; the posted flag string is not
                // inspected.
                initProcessingData();
            }
        });

        //刷新全部下载数据
        LiveDataBus.get().with("transfer_file_download_refresh_all", String.class).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String flag) {
                // Reloads both sections through two independent io queries, so either section may
                // update first.
                initProcessingData();
                initCompletedData();
            }
        });
        setListener();
    }

    /**
     * 传输中数据
     */
    public void initProcessingData() {
        // The DAO call sits inside flatMap so that it runs only on subscription, on the
        // subscribeOn io scheduler; passing the call straight to Observable.just would run it on
        // the calling main thread.
        Observable.just("start")
                .flatMap(new Function<String, ObservableSource<List<TransferData>>>() {
                    @Override
                    public ObservableSource<List<TransferData>> apply(String s) throws Exception {
                        // The database is queried on an io thread, and the result is delivered on
                        // the main thread because it updates the adapter and views. The status
                        // must match the one used in initCompletedData so both lists show the same
                        // transfers.
                        return Observable.just(TabcontrolDb.getInstance().getTransferDao().getProcessingList(DownloadManager.DOWNLOAD_STATUS_COMPLETE));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TransferData>>() {
                    @Override
                    public void accept(List<TransferData> transfers) throws Exception {
                        // On a failed query or a null result (an error in Observable.just) the list
                        // and count are left as they were. An empty list clears the rows and shows
                        // a count of zero.
                        if (transfers != null) {
                            processingAdapter.setList(transfers);
                            // MessageFormat formats the count with the locale's number grouping,
                            // so 0 gives （0） and 1234 gives （1,234） in an English locale.
                            binding.tvProcessingCount.setText(MessageFormat.format("（{0}）", transfers.size()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only the message is logged, without a stack trace; a null message prints
                        // as the text null.
                        LogUtils.e("download processing list: " + throwable.getMessage());
                    }
                });
    }

    /**
     * 传输结束数据
     */
    public void initCompletedData() {
        Observable.just("start")
                .flatMap(new Function<String, ObservableSource<List<TransferData>>>() {
                    @Override
                    public ObservableSource<List<TransferData>> apply(String s) throws Exception {
                        // Same status and the same threading as the in-progress query.
                        return Observable.just(TabcontrolDb.getInstance().getTransferDao().getCompletedByType(DownloadManager.DOWNLOAD_STATUS_COMPLETE));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TransferData>>() {
                    @Override
                    public void accept(List<TransferData> transfers) throws Exception {
                        // Same guard as the in-progress list: an empty result empties the
                        // completed section and shows （0）.
                        if (transfers != null) {
                            completedAdapter.setList(transfers);
                            binding.tvCompletedCount.setText(MessageFormat.format("（{0}）", transfers.size()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The prefix tells this failure apart from the in-progress query in the
                        // log.
                        LogUtils.e("download completed list: " + throwable.getMessage());
                    }
                });
    }

    private void initView() {
        processingAdapter = new TransferProcessingAdapter(processingList);
        completedAdapter = new TransferCompletedAdapter(completedList);

        // setHasFixedSize(true) tells RecyclerView that row changes from setList do not change the
        // view's own size, and nested scrolling is turned off for both lists.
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
                // Toggles the section and then picks the arrow from the new state: a VISIBLE list
                // becomes GONE and shows ic_transfer_shrink, and a GONE list becomes VISIBLE and
                // shows ic_transfer_expand. The visibility must be read after setVisibility, or
                // the icon would match the old state.
                binding.rvProcessing.setVisibility(binding.rvProcessing.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
                binding.imgProcessingExpand.setImageResource(binding.rvProcessing.getVisibility()==View.VISIBLE ? R.drawable.ic_transfer_expand
                        : R.drawable.ic_transfer_shrink);
            }
        });

        binding.llcCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the completed section; the two sections expand and collapse
                // independently of each other.
                binding.rvCompleted.setVisibility(binding.rvCompleted.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
                binding.imgCompletedExpand.setImageResource(binding.rvCompleted.getVisibility()==View.VISIBLE ? R.drawable.ic_transfer_expand
                        : R.drawable.ic_transfer_shrink);
            }
        });
    }

    private void setListener() {

    }
}
