package com.branezo.dpc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * The fragment_lock variant for its resource qualifier. The variants hold the same views, so the
 * binding work is the default variant's.
 */
public class FragmentLockBindingSw600dpImpl extends FragmentLockBindingImpl {

    /**
     * Built for the sw600dp layout variant, with slot mapping and binding taken unchanged from
     * FragmentLockBindingImpl.
     */
    public FragmentLockBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
