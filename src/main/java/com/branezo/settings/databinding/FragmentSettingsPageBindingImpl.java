/*
 * Concrete binding for the settings list page. mapBindings walks the inflated tree once and fills
 * a twelve-slot array: the ScrollView root goes in slot 0 and the eleven rows in slots 1 to 11, as
 * sViewsWithIds assigns them. The private constructor reorders those slots into the base class's
 * alphabetical parameter list. There are no variables or observed fields, so a rebind only clears
 * the dirty flag.
 */
package com.branezo.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branezo.settings.R;

public class FragmentSettingsPageBindingImpl extends FragmentSettingsPageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots run from 1 to 11 here, and the super call below depends on these exact numbers, so
        // renumbering a row means changing its index there as well.
        sViewsWithIds.put(R.id.llWifi, 1);
        sViewsWithIds.put(R.id.llMobile, 2);
        sViewsWithIds.put(R.id.llBluetooth, 3);
        sViewsWithIds.put(R.id.llDateTime, 4);
        sViewsWithIds.put(R.id.llLanguage, 5);
        sViewsWithIds.put(R.id.llDisplay, 6);
        sViewsWithIds.put(R.id.llSound, 7);
        sViewsWithIds.put(R.id.llStorage, 8);
        sViewsWithIds.put(R.id.llLocationServices, 9);
        sViewsWithIds.put(R.id.llFactoryReset, 10);
        sViewsWithIds.put(R.id.llAbout, 11);
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentSettingsPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 12 is the eleven rows plus the root; a smaller count would leave no slot
        // for the highest id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are mapped to the alphabetical parameters. For example, llAbout, the first
        // parameter, takes slot 11, and llWifi, the last, takes slot 1, as the table above
        // assigns.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            );
        // The cast assumes the layout's root is a ScrollView; any other root type would throw
        // ClassCastException here.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used. Setting it under the lock and then calling requestRebind
                // marks the binding pending until executeBindings clears it.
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
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, this reset is the whole rebind.
            mDirtyFlags = 0;
        }
    }
}
