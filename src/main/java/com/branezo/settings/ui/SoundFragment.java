/*
 * Ties a SeekBar to the music stream: its range and starting position come from AudioManager, and
 * only the user's drags are written back.
 */
package com.branezo.settings.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.branezo.settings.R;

/**
 * The media volume, set with a slider.
 */
public class SoundFragment extends Fragment {

    public SoundFragment() {
        super(R.layout.fragment_sound);
    }

    public static SoundFragment newInstance() {
        return new SoundFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioManager audio = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = view.findViewById(R.id.sbVolume);
        // The range runs from 0 to the stream's max volume, so slider positions map one-to-one to
        // volume steps; for example, a max of 15 gives 16 positions.
        volume.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls report fromUser as false, so only the user's
                // drags change the volume.
                if (fromUser) {
                    // Flags of 0 set the volume without showing the system volume UI or playing a
                    // sound.
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
