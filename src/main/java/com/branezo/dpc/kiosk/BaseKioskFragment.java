package com.branezo.dpc.kiosk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;

/**
 * A kiosk screen hosted by KioskActivity: its layout bound through data binding and its view
 * model (the type argument VM, scoped to this fragment so its dialogs can share it) ready from
 * onViewCreated on. KioskActivity calls refresh() when the kiosk policy changes while the screen
 * stays the same.
 */
public abstract class BaseKioskFragment<VM extends AndroidViewModel, B extends ViewDataBinding> extends Fragment {

    protected B binding;
    protected VM viewModel;

    /** The kiosk mode this screen shows, as stored under "kiosk_mode_key". */
    protected abstract String getMode();

    /**
     * The layout inflated in onCreateView; it must be a data binding layout whose binding type is
     * B.
     */
    protected abstract int getLayoutId();

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        // The view lifecycle owner lets LiveData bindings stop with the view rather than with the
        // fragment.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // VM is read from the direct superclass's type arguments, so a screen must extend
        // BaseKioskFragment directly with concrete types. A raw or further subclass fails here.
        Class<VM> type = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        viewModel = new ViewModelProvider(this).get(type);
        return binding.getRoot();
    }

    /** Applies a changed policy: lock task is entered when it has become forced. */
    protected void refresh() {
        KioskLock.enterIfNeeded(getActivity());
    }
}
