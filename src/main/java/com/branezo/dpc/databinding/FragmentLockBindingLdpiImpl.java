package com.branezo.dpc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * The fragment_lock variant for its resource qualifier. The variants hold the same views, so the
 * binding work is the default variant's.
 */
public class FragmentLockBindingLdpiImpl extends FragmentLockBindingImpl {

    /**
     * Same views and slots as FragmentLockBindingImpl; only the layout resource picked by
     * qualifier differs.
     */
    public FragmentLockBindingLdpiImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
