/*
 * Gives typed access to the settings list page, holding one row view per entry from About to
 * Wi-Fi. The inflate overloads inflate R.layout.fragment_settings_page, and bind adopts a tree
 * that is already inflated. All routes go through the data binding library, which creates the
 * concrete binding and passes the looked-up rows to the protected constructor. Overloads without a
 * component use DataBindingUtil.getDefaultComponent().
 */
package com.branezo.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.settings.R;

/**
 * Binding for R.layout.fragment_settings_page. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentSettingsPageBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout llAbout;
    @NonNull
    public final LinearLayout llBluetooth;
    @NonNull
    public final LinearLayout llDateTime;
    @NonNull
    public final LinearLayout llDisplay;
    @NonNull
    public final LinearLayout llFactoryReset;
    @NonNull
    public final LinearLayout llLanguage;
    @NonNull
    public final LinearLayout llLocationServices;
    @NonNull
    public final LinearLayout llMobile;
    @NonNull
    public final LinearLayout llSound;
    @NonNull
    public final LinearLayout llStorage;
    @NonNull
    public final LinearLayout llWifi;

    /**
     * The eleven rows arrive in alphabetical order of their field names, not in their slot order.
     * A subclass must pass them in exactly this order: all share the LinearLayout type, so a swap
     * still compiles but binds the wrong row to a field.
     */
    protected FragmentSettingsPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout llAbout,
        LinearLayout llBluetooth,
        LinearLayout llDateTime,
        LinearLayout llDisplay,
        LinearLayout llFactoryReset,
        LinearLayout llLanguage,
        LinearLayout llLocationServices,
        LinearLayout llMobile,
        LinearLayout llSound,
        LinearLayout llStorage,
        LinearLayout llWifi) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llAbout = llAbout;
        this.llBluetooth = llBluetooth;
        this.llDateTime = llDateTime;
        this.llDisplay = llDisplay;
        this.llFactoryReset = llFactoryReset;
        this.llLanguage = llLanguage;
        this.llLocationServices = llLocationServices;
        this.llMobile = llMobile;
        this.llSound = llSound;
        this.llStorage = llStorage;
        this.llWifi = llWifi;
    }

    @NonNull
    public static FragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters for the inflated page, and
        // the caller adds the view to a hierarchy itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id fixes which layout is inflated, and the type argument casts the returned
        // binding.
        return ViewDataBinding.<FragmentSettingsPageBinding>inflateInternal(inflater, R.layout.fragment_settings_page, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // No parent and no attaching, so the page root comes back detached.
        return ViewDataBinding.<FragmentSettingsPageBinding>inflateInternal(inflater, R.layout.fragment_settings_page, null, false, component);
    }

    public static FragmentSettingsPageBinding bind(@NonNull View view) {
        // The view must be the root of an inflated fragment_settings_page tree.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentSettingsPageBinding bind(@NonNull View view, @Nullable Object component) {
        // ViewDataBinding.bind looks up the binding for the given view and layout id; the cast
        // assumes the binding for that id is this type.
        return (FragmentSettingsPageBinding)bind(component, view, R.layout.fragment_settings_page);
    }
}
