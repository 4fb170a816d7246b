package com.talrotia.library.android.util;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners for named static data sets ("index_json", "future_json", ...). A listener registered
 * with an owner is dropped when the owner is destroyed; notifyChanged calls the listeners of a key
 * on the main thread.
 */
public final class DataObserverRegistry {

    public interface Listener {
        void onChanged(Object val);
    }

    private static final Map<String, List<Listener>> listeners = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DataObserverRegistry() {}

    public static void register(LifecycleOwner owner, String[] keys, final Listener listener) {
        synchronized (listeners) {
            for (String key : keys) {
                List<Listener> list = listeners.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    listeners.put(key, list);
                }
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }
        final String[] registered = keys.clone();
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unregister(registered, listener);
                }
            }
        });
    }

    public static void unregister(String[] keys, Listener listener) {
        synchronized (listeners) {
            for (String key : keys) {
                List<Listener> list = listeners.get(key);
                if (list != null) {
                    list.remove(listener);
                }
            }
        }
    }

    /** Tells the listeners of key that its data is now value. */
    public static void notifyChanged(String key, final Object value) {
        final List<Listener> targets;
        synchronized (listeners) {
            List<Listener> list = listeners.get(key);
            targets = list == null ? new ArrayList<Listener>() : new ArrayList<>(list);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : targets) {
                    l.onChanged(value);
                }
            }
        });
    }
}
