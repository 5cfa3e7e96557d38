/*
 * Builds the transfer-screen binding. The static table gives toolBar, tabLayout and vp slots 1 to
 * 3, mapBindings fills a four-element array from the inflated root (slot 0 is the root
 * LinearLayout), and the private constructor hands the slots to the parent. The layout has no
 * variables or observed fields, so the dirty flag only records that a pass is pending.
 * invalidateAll sets it to 1 and schedules a rebind, and executeBindings sets it to 0.
 */
package com.branezo.file.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.branezo.file.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityTransferFileBindingImpl extends ActivityTransferFileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The second number is each view's slot in the bindings array; slot 0 is the root.
        sViewsWithIds.put(R.id.toolBar, 1);
        sViewsWithIds.put(R.id.tabLayout, 2);
        sViewsWithIds.put(R.id.vp, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityTransferFileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 4 covers slot 0 for the root plus slots 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityTransferFileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 (tabLayout) is passed first because the parent takes tabLayout, toolBar and vp in
        // that order.
        super(bindingComponent, root, 0
            , (TabLayout) bindings[2]
            , (Toolbar) bindings[1]
            , (ViewPager) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves mDirtyFlags at 1, so hasPendingBindings is true until the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout has no variables.
        boolean variableSet = true;
        // Stores nothing and returns true for any variable id.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
