/*
 * Concrete binding that finds the activity_do views once, using a table that maps each view id to
 * a slot in a three-slot array. It hands those views to the parent constructor and records itself
 * on the root view. A single dirty bit tracks whether a rebind is pending, and executeBindings
 * only clears it.
 */
package com.branezo.mdm.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branezo.mdm.R;

/**
 * Binding for the setup-wizard device-owner step. It has no variables, so binding only clears dirty
 * state and never writes to views.
 */
public class ActivityDoBindingImpl extends ActivityDoBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is the root GlifLayout, which needs no id entry; these two ids fill slots 1 and
        // 2.
        sViewsWithIds.put(R.id.btn_set_do, 1);
        sViewsWithIds.put(R.id.btn_normal, 2);
    }

    public ActivityDoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityDoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 is btn_normal and slot 1 is btn_set_do, matching the order of the parent's
        // parameters.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            , (com.android.setupwizardlib.GlifLayout) bindings[0]
            );
        // Clears the plain tag the inflated root carries; setRootTag then records this binding on
        // the root.
        this.setupWizardLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; setting it keeps hasPendingBindings true until
                // executeBindings runs.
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
        // No expressions exist to evaluate, so a rebind amounts to resetting the flags.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
