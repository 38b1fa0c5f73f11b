// Stand-in for the SberDevices messaging SDK's ru.sberdevices.messaging.MessageId, with only the
// members this app calls: a holder for the id string.
package ru.sberdevices.messaging;

import androidx.annotation.NonNull;

public final class MessageId {
    private final String value;

    public MessageId(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
