package com.branezo.dpc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.branezo.dpc.BR;
import com.branezo.dpc.R;

public class FragmentAboutDialogBindingImpl extends FragmentAboutDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.btnConfirm, 6);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final TextView mboundView5;

    public FragmentAboutDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentAboutDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[6]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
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
        if (BR.model == variableId) {
            setModel((String) variable);
        }
        else if (BR.aversion == variableId) {
            setAversion((String) variable);
        }
        else if (BR.buildNumber == variableId) {
            setBuildNumber((String) variable);
        }
        else if (BR.mVersion == variableId) {
            setMVersion((String) variable);
        }
        else if (BR.deviceId == variableId) {
            setDeviceId((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable String Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    public void setAversion(@Nullable String Aversion) {
        this.mAversion = Aversion;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.aversion);
        super.requestRebind();
    }
    public void setBuildNumber(@Nullable String BuildNumber) {
        this.mBuildNumber = BuildNumber;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.buildNumber);
        super.requestRebind();
    }
    public void setMVersion(@Nullable String MVersion) {
        this.mMVersion = MVersion;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.mVersion);
        super.requestRebind();
    }
    public void setDeviceId(@Nullable String DeviceId) {
        this.mDeviceId = DeviceId;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.deviceId);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String model = mModel;
        String aversion = mAversion;
        String buildNumber = mBuildNumber;
        String mVersion = mMVersion;
        String deviceId = mDeviceId;
        // batch finished
        if ((dirtyFlags & 0x21L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, mboundView1.getResources().getString(R.string.dpc_about_model, model));
        }
        if ((dirtyFlags & 0x22L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, mboundView2.getResources().getString(R.string.dpc_about_android_version, aversion));
        }
        if ((dirtyFlags & 0x24L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView3, mboundView3.getResources().getString(R.string.dpc_about_build_number, buildNumber));
        }
        if ((dirtyFlags & 0x28L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView4, mboundView4.getResources().getString(R.string.dpc_about_app_version, mVersion));
        }
        if ((dirtyFlags & 0x30L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView5, mboundView5.getResources().getString(R.string.dpc_about_device_id, deviceId));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): aversion
        flag 2 (0x4L): buildNumber
        flag 3 (0x8L): mVersion
        flag 4 (0x10L): deviceId
        flag 5 (0x20L): null
    flag mapping end*/
}
