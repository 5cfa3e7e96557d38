/*
 * Builds the file-list binding from an inflated root. The static table gives each view with an id
 * a slot in a ten-element array, mapBindings fills that array from the view tree, and the private
 * constructor casts the slots into the parent's fields. The layout has no variables or observed
 * fields, so mDirtyFlags only marks that a binding pass is pending. invalidateAll sets it and
 * schedules a rebind, executeBindings just clears it, and each method that touches the flag does
 * so inside synchronized(this).
 */
package com.branezo.file.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branezo.file.R;

public class ActivityFileListBindingImpl extends ActivityFileListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The second number is each view's slot in the bindings array; slot 0 is the root.
        sViewsWithIds.put(R.id.fileListToolBar, 1);
        sViewsWithIds.put(R.id.toolbarTitle, 2);
        sViewsWithIds.put(R.id.menu, 3);
        sViewsWithIds.put(R.id.delete, 4);
        sViewsWithIds.put(R.id.cloud, 5);
        sViewsWithIds.put(R.id.fileListRefreshLayout, 6);
        sViewsWithIds.put(R.id.fileListListRecyclerView, 7);
        sViewsWithIds.put(R.id.fileListEmptyLayout, 8);
        sViewsWithIds.put(R.id.fileListEmptyPic, 9);
    }
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to 1, which is still
     * non-zero, so a pass is pending from the start.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityFileListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 10 because the highest slot is 9, so slots 0 (the root) through 9 all
        // fit.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityFileListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because nothing in the layout is observed. The arguments follow
        // the parent's parameter order, not slot order: cloud is slot 5 and goes first, and
        // toolbarTitle is slot 2 and goes last.
        super(bindingComponent, root, 0
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (LinearLayout) bindings[8]
            , (ImageView) bindings[9]
            , (RecyclerView) bindings[7]
            , (SwipeRefreshLayout) bindings[6]
            , (Toolbar) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's tag once mapBindings has run; setRootTag then tags the root with this
        // binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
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
            // Any non-zero value, including the initial 1, means executeBindings has not run since
            // the last invalidateAll.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no view values to set, so a binding pass only resets the flag, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
