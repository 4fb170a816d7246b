package com.talrotia.library.android.util;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide named LiveData channels: with(key) gives the same channel to every caller of that key.
 */
public final class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    private LiveDataBus() {
    }

    public static LiveDataBus getInstance() {
        return INSTANCE;
    }

    /** The channel of the key, made on first use. */
    public synchronized MutableLiveData<Object> with(String key) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            channels.put(key, channel);
        }
        return channel;
    }
}
