// Stand-in for the SberDevices app-state SDK's ru.sberdevices.services.appstate.AppStateManagerFactory,
// with only the member this app calls.
package ru.sberdevices.services.appstate;

import android.content.Context;

import androidx.annotation.NonNull;

public final class AppStateManagerFactory {
    private AppStateManagerFactory() {}

    /** Returns a new AppStateHolder; the context is not used. */
    @NonNull
    public static AppStateHolder createHolder(@NonNull Context context) {
        return new AppStateHolder();
    }
}
