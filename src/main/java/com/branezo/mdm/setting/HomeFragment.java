/*
 * Shows the main settings screen: a brand title, an icon that opens the about dialog, and a list
 * of rows that initData builds and SettingAdapter renders. The view binding comes from
 * BaseFragment using the layout from getLayoutId, and onViewCreated sets the list's layout manager
 * before initData attaches the adapter. Tapping the device-information row opens DetailFragment as
 * a child dialog, while the other rows show stored values such as the last sync time and the push
 * token. The other private helpers write preference values, log SIM subscription and location
 * details, or open a store page.
 */
package com.branezo.mdm.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.dialog.AboutDialogFragment;
import com.branezo.mdm.R;
import com.branezo.mdm.bean.SettingItem;
import com.branezo.mdm.brand.BrandUtils;
import com.branezo.mdm.databinding.FragmentHomeBinding;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.TimeUtils;
import com.branezo.toolkit.vm.BaseFragment;
import com.branezo.toolkit.vm.NoViewModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment<NoViewModel, FragmentHomeBinding> {
    /**
     * initData clears this field before it adds the rows, so each onViewCreated on the same
     * instance lists them once.
     */
    private List<SettingItem> settingItemList = new ArrayList<>();
    /**
     * Recreated by each initData call over the shared settingItemList.
     */
    private SettingAdapter mAdapter;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvBrandName = view.findViewById(R.id.tv_brand_name);
        // The brand title view is looked up by id and may be absent from the inflated layout, so
        // it is set only when found.
        if (tvBrandName != null) {
            tvBrandName.setText(BrandUtils.appName(view.getContext()));
        }
        binding.ivIcon.setOnClickListener(v -> {
            // showNow commits the dialog at once under the tag about on the child fragment
            // manager, which ties it to this fragment's lifecycle.
            AboutDialogFragment.newInstance().showNow(getChildFragmentManager(), "about");
        });

        binding.rvSetting.setLayoutManager(new LinearLayoutManager(getContext()));
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    private void initData() {
        settingItemList.clear();
            SettingItem itemWhiteList = new SettingItem<>();
            itemWhiteList.setItemName(getString(R.string.whitelist_configuration));
            itemWhiteList.setDesc(getString(R.string.whitelist_configuration_subtext));

        SettingItem itemDeviceInfo = new SettingItem<>();
        itemDeviceInfo.setItemName(getString(R.string.device_infomation));
        itemDeviceInfo.setDesc(getString(R.string.device_infomation_subtext));
        itemDeviceInfo.setClickConsumer(unused -> {
            // Each tap shows a new DetailFragment under the tag detail on the child fragment
            // manager.
            DetailFragment.newInstance().show(getChildFragmentManager(), "detail");
        });
        settingItemList.add(itemDeviceInfo);

        SettingItem itemUpdateTime = new SettingItem<>();
        itemUpdateTime.setItemName(getString(R.string.last_update_time));
        // Falls back to 0 when no sync time has been stored, so the row then shows whatever date
        // TimeUtils gives for 0.
        itemUpdateTime.setDesc(TimeUtils.allTimeTransDate(SPUtils.instance().getLong("last_sync_data_time", 0)));
        settingItemList.add(itemUpdateTime);

        SettingItem itemVersion = new SettingItem<>();
        itemVersion.setItemName(getString(R.string.version));
        // Fills the two placeholders of version_des with the two fixed version strings, in that
        // order.
        itemVersion.setDesc(getString(R.string.version_des, "4.1.3.8", "4.1.0"));
        settingItemList.add(itemVersion);

        SettingItem itemToken = new SettingItem<>();
        itemToken.setItemName(getString(R.string.push));
        String token = SPUtils.instance().getString("key_fcm_token");
        // Shows the token exactly as stored, with no fallback text, unlike the project code row in
        // DetailFragment.
        itemToken.setDesc(token);
        itemToken.setClickConsumer(unused -> {
        });
        settingItemList.add(itemToken);

        mAdapter = new SettingAdapter(getContext(), settingItemList);
        binding.rvSetting.setAdapter(mAdapter);
    }

    private void setTestPara() {
        // Overwrites the project code that DetailFragment displays, and also an enroll code, with
        // fixed values.
        SPUtils.instance().put("key_project_code", "hello_7GbC2z");
        SPUtils.instance().put("key_enroll_code", "1645087317924");
    }

    private void getPhoneInfo() {
        // Logs each active subscription field by field; getActiveSubscriptionInfoList can return
        // null, and the check below treats that as having no subscriptions.
        SubscriptionManager sm = SubscriptionManager.from(getContext());
        List<SubscriptionInfo> infoList = sm.getActiveSubscriptionInfoList();
        if (infoList != null) {
            for (SubscriptionInfo info : infoList) {
                LogUtils.e("SubscriptionInfo-------------start");
                LogUtils.e("getCountryIso=>" + info.getCountryIso());
                LogUtils.e("getIccId=>" + info.getIccId());
                LogUtils.e("getMcc=>" + info.getMcc());
                LogUtils.e("getMnc=>" + info.getMnc());
                LogUtils.e("getNumber=>" + info.getNumber());
                LogUtils.e("getDisplayName=>" + info.getDisplayName());
                // The card id, carrier id and string MCC/MNC getters exist only from API 29 (Q),
                // so each of these calls is version-guarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    LogUtils.e("getCardId=>" + info.getCardId());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    LogUtils.e("getCarrierId=>" + info.getCarrierId());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    LogUtils.e("getMccString=>" + info.getMccString());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    LogUtils.e("getMncString=>" + info.getMncString());
                }
                LogUtils.e("SubscriptionInfo-------------end");
            }
        }
    }

    private void getSetting() {
        // Logs the raw Secure LOCATION_MODE setting next to the DPC gateway's own location flag,
        // so the two can be compared in the log.
        LogUtils.e("locationMode-------------" + Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE));
        LogUtils.e("isLocationEnabled-------------" + EasyDevicePolicyManager.instance().getDpcGateWay().isLocationEnabled());
    }

    private final static String[] APP_PACKAGES = new String[]{"com.github.shadowsocks"};

    private void launchMarket() {
        Intent intent= new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.android"));
        // Restricting the view intent to this package makes it open in that app instead of a
        // chooser or browser.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }
}
