package com.talrotia.library.android.util;

import androidx.lifecycle.MutableLiveData;

/**
 * Typed view of the process-wide LiveData channels (LiveDataBus): a channel read here is the one
 * LiveDataBus.with(name) writes.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> getChannel(String name, Class<T> type) {
        return (MutableLiveData<T>) (MutableLiveData) LiveDataBus.getInstance().with(name);
    }
}
