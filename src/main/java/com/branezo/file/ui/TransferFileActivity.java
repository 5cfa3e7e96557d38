/*
 * Hosts a two-page transfer screen, with a download page and an upload page in a view pager that
 * is linked to a tab layout whose titles are set by index. onCreate sets the status-bar style and
 * wires the toolbar's back arrow. It then builds the pager before the tabs, because the tabs are
 * generated from the pager's adapter.
 */
package com.branezo.file.ui;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.branezo.file.R;
import com.branezo.file.databinding.ActivityTransferFileBinding;
import com.branezo.file.ui.adapter.MyFragmentPagerAdapter;
import com.branezo.toolkit.vm.BaseActivity;
import com.branezo.toolkit.vm.NoViewModel;

import java.util.ArrayList;
import java.util.List;

public class TransferFileActivity extends BaseActivity<NoViewModel, ActivityTransferFileBinding> {

    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // light status bar (dark icons)
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Binding fields are only touched after this call; the window flag above is applied before
        // it.
        super.onCreate(savedInstanceState);
        binding.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        initViewPager();
        initTabLayout();
    }

    private void initViewPager() throws Resources.NotFoundException {
        // List order fixes the page indexes: 0 is the download page and 1 the upload page,
        // matching the tab titles set in initTabLayout.
        fragmentList = new ArrayList<>();
        fragmentList.add(new DownloadFragment());
        fragmentList.add(new UploadFragment());
        binding.vp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    private void initTabLayout() {
        binding.tabLayout.setLongClickable(false);
        // The tooltip is cleared only on API levels above O; lower levels skip the call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            binding.tabLayout.setTooltipText("");
        }
        // Creates one tab per adapter page, so it must follow initViewPager; with fewer than two
        // pages, getTabAt(1) below would return null.
        binding.tabLayout.setupWithViewPager(binding.vp);
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without a smooth-scroll animation.
                binding.vp.setCurrentItem(tab.getPosition(), false);
            }
        });
        // Titles are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter's page titles, replacing any earlier text.
        binding.tabLayout.getTabAt(0).setText(getString(R.string.download));
        binding.tabLayout.getTabAt(1).setText(getString(R.string.upload));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_file;
    }
}
