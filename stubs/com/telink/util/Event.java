// Stand-in for the vendor mesh SDK (not served by any registry): the base of all events.
package com.telink.util;

public class Event<T> {
    protected final T type;

    public Event(Object sender, T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
