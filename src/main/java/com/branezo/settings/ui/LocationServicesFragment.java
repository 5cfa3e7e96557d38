/*
 * Shows a mobile data switch on the fragment_mobile_data layout. A tap on the row asks Utils to
 * invert the current mobile data state, then sets the icon from NetworkUtils. The same icon
 * refresh runs on each "system_broadcast" bus event, and the back arrow pops through FragmentUtil.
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

public class LocationServicesFragment extends BaseFragment<NoViewModel, FragmentMobileDataBinding> {
    
    public static LocationServicesFragment newInstance() {
        return new LocationServicesFragment();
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
            // The new state is the negation of what NetworkUtils reports now, and the icon is read
            // again after the toggle, so it follows the resulting state rather than the requested
            // one.
            Utils.toggleMobileData(getContext(), !NetworkUtils.getMobileDataEnabled(getContext()));
            binding.ivMobileDataSwitch.setImageResource(NetworkUtils.getMobileDataEnabled(getContext()) ? R.mipmap.ic_on : R.mipmap.ic_off);
        });
        // Listeners are set in onResume, which can run many times, so clearing this owner's
        // observers first keeps a single subscription.
        LiveDataBus.get().with("system_broadcast", String.class).removeObservers(getViewLifecycleOwner());
        LiveDataBus.get().with("system_broadcast", String.class).observe(getViewLifecycleOwner(), it -> {
            binding.ivMobileDataSwitch.setImageResource(NetworkUtils.getMobileDataEnabled(getContext()) ? R.mipmap.ic_on : R.mipmap.ic_off);
        });
    }
}
