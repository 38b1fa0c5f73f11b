// Stand-in for the SberDevices messaging SDK's ru.sberdevices.messaging.MessagingFactory, with
// only the member this app calls. There is no device service: the returned LocalMessaging only
// keeps its listeners, and a test hands messages to them with deliver / deliverError.
package ru.sberdevices.messaging;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessagingFactory {
    private MessagingFactory() {}

    /** Returns a new LocalMessaging; the context is not used. */
    @NonNull
    public static Messaging create(@NonNull Context context) {
        return new LocalMessaging();
    }

    /** Keeps listeners in a list (a listener added twice is called twice); reports nothing by itself. */
    public static final class LocalMessaging implements Messaging {
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void addListener(@NonNull Listener listener) {
            listeners.add(listener);
        }

        /** Removes one registration of the listener. */
        @Override
        public void removeListener(@NonNull Listener listener) {
            listeners.remove(listener);
        }

        /** Test hook: calls onMessage on every registered listener, in order, on this thread. */
        public void deliver(@NonNull MessageId messageId, @NonNull Payload payload) {
            for (Listener listener : listeners) listener.onMessage(messageId, payload);
        }

        /** Test hook: calls onError on every registered listener, in order, on this thread. */
        public void deliverError(@NonNull MessageId messageId, @NonNull Throwable throwable) {
            for (Listener listener : listeners) listener.onError(messageId, throwable);
        }

        /** Test hook: a copy of the registered listeners, duplicates included. */
        @NonNull
        public List<Listener> getListeners() {
            return new ArrayList<>(listeners);
        }
    }
}
