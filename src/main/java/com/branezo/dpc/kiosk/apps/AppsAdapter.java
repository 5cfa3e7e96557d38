/*
 * Displays AppInfo entries as title-and-icon tiles in a RecyclerView. Suspended apps are drawn
 * with a grayscale icon at half opacity. Tapping a tile opens the settings activity in this
 * package when the app type is 100, and otherwise launches the app by package name. The adapter
 * renders the list passed to its constructor directly, so the caller's list and this adapter share
 * one list.
 */
package com.branezo.dpc.kiosk.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branezo.dpc.R;
import com.branezo.toolkit.bean.AppInfo;
import com.branezo.toolkit.bitmap.GrayscaleTransformation;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The empty list is replaced by the constructor argument, which may be null. getItemCount
     * treats null as zero items.
     */
    private List<AppInfo> mData = new ArrayList<>();

    public AppsAdapter(Context context, List<AppInfo> dataSet) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        // Keeps the caller's reference rather than a copy, so changes to that list appear after
        // the caller notifies the adapter.
        mData = dataSet;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(mLayoutInflater.inflate(R.layout.view_item_app_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        viewHolder.bindItem(mData.get(position));
    }

    @Override
    public int getItemCount() {
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final ImageView imgIcon;

        AppViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgIcon = itemView.findViewById(R.id.imgIcon);
        }

        /**
         * Called on every bind of a reused holder, so the text, icon, alpha and click listener are
         * all reset here for the current item.
         */
        void bindItem(AppInfo appInfo) {
            LogUtils.d("Adapter bindItem==>" + appInfo.toString());
            tvTitle.setText(appInfo.getAppName());
            // A suspended app's icon is loaded through Glide with a grayscale transformation, and
            // the view is also dimmed to 0.5 alpha.
            if (appInfo.isSuspended()) {
                //置灰图标
                Glide.with(context)
                        .load(appInfo.getDrawable())
                        .apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()))
                        .into(imgIcon);
                imgIcon.setAlpha(0.5f);
            } else {
                // Both branches set alpha explicitly because holders are reused. Without this, a
                // recycled holder would keep the 0.5 alpha. A pending grayscale load of the
                // holder's earlier app is cancelled so it cannot overwrite this icon.
                Glide.with(context).clear(imgIcon);
                imgIcon.setImageDrawable(appInfo.getDrawable());
                imgIcon.setAlpha(1f);
            }
            // The lambda captures this bind's appInfo, and a later bind replaces the listener, so
            // a recycled row never launches its earlier app.
            itemView.setOnClickListener(v -> {
                LogUtils.d("click====>" + appInfo.toString());
                // Type 100 opens the settings activity in this package by explicit component name
                // instead of launching a package.
                if (appInfo.getAppType() == 100) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(context.getPackageName(), "com.branezo.settings.ui.SettingActivity"));
                    context.startActivity(intent);
                } else {
                    // Every other entry is launched by its package name, using the clicked view's
                    // context.
                    AppUtils.launchApp(v.getContext(), appInfo.getAppPkgName());
                }
            });
        }

    }


}
