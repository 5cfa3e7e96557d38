/*
 * Builds a full-screen, cancellable dialog that lists three read-only rows: registration time,
 * registration code and the enterprise project code. onCreateView inflates the bound layout, and
 * onViewCreated attaches a vertical list layout before filling it, so the binding must exist
 * before initData runs. The rows are plain SettingItem values with no click action, and
 * SettingAdapter renders them.
 */
package com.branezo.mdm.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.branezo.mdm.R;
import com.branezo.mdm.bean.SettingItem;
import com.branezo.mdm.databinding.FragmentDetailBinding;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.TimeUtils;
import com.branezo.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailFragment extends DialogFragment {
    /**
     * Set in onCreateView and read in onViewCreated and initData; it is null until the view is
     * inflated.
     */
    private FragmentDetailBinding binding;

    public DetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DetailFragment.
     */
    public static DetailFragment newInstance() {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentUtils.setupFullScreen(this);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_detail, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(true);
        binding.rvDetails.setLayoutManager(new LinearLayoutManager(getContext()));
        initData();
    }

    private void initData() throws NumberFormatException {
        List<SettingItem> settingItemList = new ArrayList<>();

        SettingItem<Object> itemTime = new SettingItem<>();
        itemTime.setItemName(getString(R.string.register_time));
        // Stays 0 when the cached value is null or not a number, since Long.parseLong then throws
        // and the catch swallows it, so the row shows the date TimeUtils gives for 0 instead of
        // failing.
        long registerTime = 0;
        try {
            registerTime = Long.parseLong(CacheUtils.getRegisterTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemTime.setDesc(TimeUtils.allTimeTransDate(registerTime));
        settingItemList.add(itemTime);

        SettingItem<Object> itemCode = new SettingItem<>();
        itemCode.setItemName(getString(R.string.register_code));
        itemCode.setDesc(CacheUtils.getDeviceId());
        settingItemList.add(itemCode);

        SettingItem<Object> itemEnterpriseInfo = new SettingItem<>();
        itemEnterpriseInfo.setItemName(getString(R.string.enterprise_information));

        String projectCode = SPUtils.instance().getString("key_project_code");
        // TextUtils.isEmpty treats both null and an empty string as missing, so either case falls
        // back to the fixed default and the row is never blank.
        itemEnterpriseInfo.setDesc(TextUtils.isEmpty(projectCode) ? "EC_sample_V9yZpA" : projectCode);
        settingItemList.add(itemEnterpriseInfo);

        // Each call sets a new adapter, which replaces any list shown before.
        binding.rvDetails.setAdapter(new SettingAdapter(getContext(), settingItemList));
    }

}
