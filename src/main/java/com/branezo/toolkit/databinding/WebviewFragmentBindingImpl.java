/*
 * Concrete binding for webview_fragment. mapBindings walks the inflated tree into a four-slot
 * array, where slot 0 is the root and slots 1 to 3 are the views listed in sViewsWithIds, and the
 * constructor hands those slots to the superclass. The layout carries no bound variables or
 * observed fields, so the dirty-flag handling only marks and clears a single pending rebind.
 */
package com.branezo.toolkit.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branezo.toolkit.R;

public class WebviewFragmentBindingImpl extends WebviewFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fl_webroot, 1);
        sViewsWithIds.put(R.id.pbLoad, 2);
        sViewsWithIds.put(R.id.iv_back, 3);
    }
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * All bits stay set until the constructor's invalidateAll narrows them to 0x1; any nonzero
     * value means a rebind is pending.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WebviewFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private WebviewFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the superclass parameters: slot 1 is the FrameLayout, slot
        // 3 the ImageView and slot 2 the ProgressBar.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , (ImageView) bindings[3]
            , (ProgressBar) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding so that later bind calls on that view reuse this
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are guarded by this object's lock because they may be read and written from
        // different threads.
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
        // Nothing is stored, and every variable id reports true.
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
            // There are no expressions to evaluate, so execution only clears the pending flag,
            // which makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
}
