package com.branezo.dpc.kiosk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.branezo.dpc.databinding.FragmentLockBinding;
import com.branezo.toolkit.bean.MessageInfo;
import com.branezo.toolkit.commad.IEvent;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.SPUtils;

/**
 * The lock screen ("kiosk_mode_lock") that KioskActivity shows ahead of any kiosk mode while the
 * device is locked: a "locked" notice, the message a lock alert kept under LOCK_DIALOG_MESSAGE_KEY,
 * then each message posted on lock_and_show_message while it shows. While it shows it holds the
 * device in lock task (KioskLock counts the lock screen as forcing it).
 */
public class LockFragment extends Fragment {

    private FragmentLockBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLockBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The message a lock alert kept shows first; bus messages replace it while the screen
        // shows.
        binding.tvLockMessage.setText(SPUtils.instance().getString("LOCK_DIALOG_MESSAGE_KEY"));
        MutableLiveData<MessageInfo> messages = LiveDataBus.get().with(IEvent.LOCK_AND_SHOW_MESSAGE, MessageInfo.class);
        // the bus hands a new observer its last value, which was posted before this lock
        MessageInfo earlier = messages.getValue();
        // Tied to the view's lifecycle, so the observer goes when the view is destroyed.
        messages.observe(getViewLifecycleOwner(), message -> {
            // Compared by reference: only the object already on the bus before this view is
            // skipped; when there was none (null) every message shows.
            if (message != earlier) {
                // With no title only the content shows; otherwise title and content sit on two
                // lines.
                binding.tvLockMessage.setText(TextUtils.isEmpty(message.getTitle()) ? message.getContent()
                        : message.getTitle() + "\n" + message.getContent());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so lock task is entered again when the screen comes back after it
        // was left.
        KioskLock.enterIfNeeded(getActivity());
    }
}
