/*
 * Builds the upload-screen binding. The static table puts the processing section in slots 1 to 4
 * and the completed section in slots 5 to 8, and mapBindings fills a nine-element array from the
 * inflated root. The private constructor passes the slots to the parent, while the root
 * NestedScrollView at slot 0 is kept only as mboundView0. Because the layout has no variables or
 * observed fields, a single dirty flag is all the state. invalidateAll sets it, executeBindings
 * clears it, and each does so under synchronized(this).
 */
package com.branezo.file.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.file.R;

public class FragmentUploadBindingImpl extends FragmentUploadBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The second number is each view's slot in the bindings array; slot 0 is the root.
        sViewsWithIds.put(R.id.llcProcessing, 1);
        sViewsWithIds.put(R.id.tvProcessingCount, 2);
        sViewsWithIds.put(R.id.imgProcessingExpand, 3);
        sViewsWithIds.put(R.id.rvProcessing, 4);
        sViewsWithIds.put(R.id.llcCompleted, 5);
        sViewsWithIds.put(R.id.tvCompletedCount, 6);
        sViewsWithIds.put(R.id.imgCompletedExpand, 7);
        sViewsWithIds.put(R.id.rvCompleted, 8);
    }
    @NonNull
    private final NestedScrollView mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentUploadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root at 0 and the eight views at 1 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentUploadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent's parameter order, not slot order: slot 7
        // (imgCompletedExpand) is passed first and slot 2 (tvProcessingCount) last. Mixing up the
        // indexes would swap the sections without a type error.
        super(bindingComponent, root, 0
            , (ImageView) bindings[7]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[1]
            , (RecyclerView) bindings[8]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[6]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the flag at 1 and schedules a pass, so a binding is pending as soon as the
        // constructor returns.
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
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The layout gives no values to set, so resetting the flag is the whole pass, after
            // which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
