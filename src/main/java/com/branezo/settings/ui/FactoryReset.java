/*
 * Shows a mobile data switch. Tapping the row flips the device's mobile data state through Utils,
 * then redraws the on/off icon from what NetworkUtils reports afterwards. Each "system_broadcast"
 * event on the LiveDataBus redraws the icon the same way, and the back arrow hands navigation to
 * FragmentUtil.
 */
package com.branezo.settings.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.branezo.settings.R;
import com.branezo.settings.databinding.FragmentMobileDataBinding;
import com.branezo.settings.util.FragmentUtil;
import com.branezo.settings.util.Utils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.vm.BaseFragment;
import com.branezo.toolkit.vm.NoViewModel;

public class FactoryReset extends BaseFragment<NoViewModel, FragmentMobileDataBinding> {
    
    public static FactoryReset newInstance() {
        return new FactoryReset();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mobile_data;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        binding.ivBack.setOnClickListener(v -> {
            FragmentUtil.INSTANCE.back((AppCompatActivity) requireActivity());
        });
        binding.llMobile.setOnClickListener(v -> {
            // The requested state is the inverse of the current one, and the icon is read back
            // from NetworkUtils instead of using that inverse, so it shows the state the toggle
            // actually reached.
            Utils.toggleMobileData(getContext(), !NetworkUtils.getMobileDataEnabled(getContext()));
            binding.ivMobileDataSwitch.setImageResource(NetworkUtils.getMobileDataEnabled(getContext()) ? R.mipmap.ic_on : R.mipmap.ic_off);
        });
        // onResume runs on every return to the screen, so any earlier observer for this view owner
        // is removed first, leaving one icon refresh per event.
        LiveDataBus.get().with("system_broadcast", String.class).removeObservers(getViewLifecycleOwner());
        LiveDataBus.get().with("system_broadcast", String.class).observe(getViewLifecycleOwner(), it -> {
            binding.ivMobileDataSwitch.setImageResource(NetworkUtils.getMobileDataEnabled(getContext()) ? R.mipmap.ic_on : R.mipmap.ic_off);
        });
    }
}
