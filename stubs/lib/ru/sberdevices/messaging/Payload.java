// Stand-in for the SberDevices messaging SDK's ru.sberdevices.messaging.Payload, with only the
// members this app calls: a holder for the data string (JSON in this app).
package ru.sberdevices.messaging;

import androidx.annotation.NonNull;

public final class Payload {
    private final String data;

    public Payload(@NonNull String data) {
        this.data = data;
    }

    @NonNull
    public String getData() {
        return data;
    }
}
