/*
 * Asks for the kiosk quit password in a full-screen dialog. Quit sends a non-empty password to the
 * parent fragment's AppsViewModel and closes right away, and Cancel just closes. The result is not
 * shown here: it is published on that ViewModel's resource LiveData, so whatever reacts to it must
 * observe the same instance. The dialog must be a child fragment, because getParentFragment()
 * supplies the ViewModel owner.
 */
package com.branezo.dpc.kiosk.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.branezo.dpc.R;
import com.branezo.dpc.databinding.FragmentQuitDialogBinding;
import com.branezo.dpc.kiosk.apps.AppsViewModel;
import com.branezo.utils.FragmentUtils;

import org.json.JSONException;

public class QuitDialogFragment extends DialogFragment {
    private FragmentQuitDialogBinding binding;
    private AppsViewModel viewModel;
    public QuitDialogFragment() {
        // Required empty public constructor
    }

    public static QuitDialogFragment newInstance() {
        QuitDialogFragment fragment = new QuitDialogFragment();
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
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_quit_dialog, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to the parent fragment sends the password result to the AppsViewModel instance
        // the parent holds, not to one private to this dialog.
        viewModel = new ViewModelProvider(getParentFragment()).get(AppsViewModel.class);
        binding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        binding.btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String password = binding.etPassword.getText().toString();
                    // An empty field sends nothing, keeps the dialog open and shows a toast.
                    if (!TextUtils.isEmpty(password)) {
                        viewModel.checkPassword(password);
                        // Closing right after starting the check does not cut the request short,
                        // because the request and its subscription belong to the ViewModel, not to
                        // this fragment.
                        dismiss();
                    }else {
                        Toast.makeText(getActivity(),R.string.password_empty,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The password field is made focusable and then given focus, so typing goes to it as soon
        // as the dialog opens.
        binding.etPassword.setFocusable(true);
        binding.etPassword.setFocusableInTouchMode(true);



        binding.etPassword.requestFocus();
    }
}
