/*
 * Shows full-screen download progress from the parent fragment's SingleViewModel. A PROGRESS value
 * updates the bar and percent text, and reaching 100 or getting an ERROR shows a toast and closes
 * the dialog. It must be added as a child fragment, because the shared ViewModel is looked up
 * through getParentFragment().
 */
package com.branezo.dpc.kiosk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.branezo.dpc.R;
import com.branezo.dpc.databinding.FragmentProgressBinding;
import com.branezo.dpc.kiosk.single.SingleViewModel;
import com.branezo.toolkit.resource.Resource;
import com.branezo.utils.FragmentUtils;

public class ProgressFragment extends DialogFragment {
    private SingleViewModel viewModel;
    private FragmentProgressBinding binding;

    public ProgressFragment() {
        // Required empty public constructor
    }

    public static ProgressFragment newInstance() {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentUtils.setupFullScreen(this);
        // Cancelling is turned off, so only a finished or failed download closes the dialog.
        setCancelable(false);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_progress, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to the parent fragment gives this dialog the same SingleViewModel instance the
        // parent uses, rather than a new one.
        viewModel = new ViewModelProvider(getParentFragment()).get(SingleViewModel.class);
        viewModel.getProgressLiveData().observe(this, new Observer<Resource<Float>>() {
            @Override
            public void onChanged(Resource<Float> floatResource) {
                // Statuses other than PROGRESS and ERROR are ignored. The value is truncated, so
                // 99.5 shows as 99% and does not close the dialog.
                if (floatResource.status== Resource.Status.PROGRESS){
                    binding.progressBar.setProgress(floatResource.data.intValue(), true);
                    binding.tvHint.setText(floatResource.data.intValue() + "%");
                    if (floatResource.data>=100) {
                        // Reaching 100 only shows the hint toast and closes the dialog; it starts
                        // nothing itself.
                        Toast.makeText(getContext(), "installing", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                }else if (floatResource.status== Resource.Status.ERROR){
                    Toast.makeText(getContext(), R.string.kiosk_error, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
    }
}
