package com.branezo.dpc.kiosk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.branezo.dpc.R;

/**
 * Spinner shown while a request runs; back and outside touches do not close it, the caller
 * dismisses it.
 */
public class Loading2Fragment extends DialogFragment {

    public static Loading2Fragment newInstance() {
        Loading2Fragment fragment = new Loading2Fragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and outside touches are ignored; a caller that never dismisses it leaves the
        // spinner up.
        setCancelable(false);
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }
}
