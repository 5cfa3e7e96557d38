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

/**
 * Fragment form of the mobile-data screen hosted inside SettingsActivity; back returns through
 * FragmentUtil.
 */
public class MobileDataSettingsFragment extends BaseFragment<NoViewModel, FragmentMobileDataBinding> {
    
    public static MobileDataSettingsFragment newInstance() {
        return new MobileDataSettingsFragment();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mobile_data;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set in onResume, so each resume replaces them rather than adding more.
        binding.ivBack.setOnClickListener(v -> {
            FragmentUtil.INSTANCE.back((AppCompatActivity) requireActivity());
        });
        binding.llMobile.setOnClickListener(v -> {
            // The new state is the negation of the one read just before; the icon is driven by a
            // fresh read afterwards.
            Utils.toggleMobileData(getContext(), !NetworkUtils.getMobileDataEnabled(getContext()));
            binding.ivMobileDataSwitch.setImageResource(NetworkUtils.getMobileDataEnabled(getContext()) ? R.mipmap.ic_on : R.mipmap.ic_off);
        });
        // The view lifecycle owner drops this observer when the view is torn down, so binding is
        // not touched after that.
        LiveDataBus.get().with("system_broadcast", String.class).removeObservers(getViewLifecycleOwner());
        LiveDataBus.get().with("system_broadcast", String.class).observe(getViewLifecycleOwner(), it -> {
            binding.ivMobileDataSwitch.setImageResource(NetworkUtils.getMobileDataEnabled(getContext()) ? R.mipmap.ic_on : R.mipmap.ic_off);
        });
    }
}
