// Stand-in for the vendor mesh SDK (not served by any registry): the application-wide event bus.
package com.telink;

import android.app.Application;

import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelinkApplication extends Application {
    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();

    public synchronized void addEventListener(String type, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Removes every registration of the listener. */
    public synchronized void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void dispatch(Event<String> event) {
        List<EventListener<String>> targets;
        synchronized (this) {
            List<EventListener<String>> list = listeners.get(event.getType());
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (EventListener<String> listener : targets) {
            listener.performed(event);
        }
    }
}
