// Stand-in for the SberDevices app-state SDK's ru.sberdevices.services.appstate.AppStateHolder:
// it only keeps a state string (null until set) and reports it to no service.
package ru.sberdevices.services.appstate;

import androidx.annotation.Nullable;

public final class AppStateHolder {
    private volatile String state;

    public void setState(@Nullable String state) {
        this.state = state;
    }

    @Nullable
    public String getState() {
        return state;
    }
}
