// Stand-in for the SberDevices messaging SDK's ru.sberdevices.messaging.Messaging, with only the
// members this app calls. MessagingFactory.create returns MessagingFactory.LocalMessaging.
package ru.sberdevices.messaging;

import androidx.annotation.NonNull;

public interface Messaging {

    interface Listener {
        void onMessage(@NonNull MessageId messageId, @NonNull Payload payload);

        void onError(@NonNull MessageId messageId, @NonNull Throwable throwable);
    }

    void addListener(@NonNull Listener listener);

    void removeListener(@NonNull Listener listener);
}
