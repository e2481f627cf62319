/*
 * A TypedEvent carrying an IBinder; create is a static factory that builds one from the same
 * source, type key and binder.
 */
package unnamed;

import android.os.IBinder;

public class MeshBinderHolder extends TypedEvent<IBinder> {
    public MeshBinderHolder(Object eventSource, String eventTypeKey, IBinder object) {
        super(eventSource, eventTypeKey, object);
    }

    public static MeshBinderHolder create(Object eventSource, String eventTypeKey, IBinder object) {
        return new MeshBinderHolder(eventSource, eventTypeKey, object);
    }
}
