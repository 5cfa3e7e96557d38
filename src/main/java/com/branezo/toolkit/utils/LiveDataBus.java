package com.branezo.toolkit.utils;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event bus: one MutableLiveData per channel name, shared by everyone who posts to or
 * observes that name.
 */
public class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    /**
     * One object per channel whatever type is asked, so a mismatched type fails only when an
     * observer reads the value.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String channel, Class<T> type) {
        MutableLiveData<Object> liveData = bus.get(channel);
        // Channels are created on first use and never removed.
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            bus.put(channel, liveData);
        }
        return (MutableLiveData<T>) liveData;
    }

    public MutableLiveData<Object> with(String channel) {
        return with(channel, Object.class);
    }
}
