package com.renvetia.nativox.network;

import com.renvetia.nativox.HandlerError.NativoxErrors;
import com.renvetia.nativox.managers.NVPreferencesManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Whatever this returns is what a Callback receives in failure().
 */
public class NVErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {

        EventBus eventBus = EventBus.getDefault();

        if (cause.getKind() == RetrofitError.Kind.NETWORK) {

            // Network failures set the server-down flag but never post an event.
            if (cause.getKind() == RetrofitError.Kind.NETWORK) {

                if (!NVPreferencesManager.getServerDownError()) {
                    NVPreferencesManager.setServerDownError(true);
                }
                // The cause is swapped for a network error with empty messages. An HTTP error
                // keeps its response and status.
                cause = RetrofitError.networkError("", new IOException(""));
            }

        } else if (cause.getResponse() != null && cause.getResponse().getStatus() >= 500) {

            // The event is posted only on the first server error (status 500 or more) while the
            // flag is clear, so repeated failures do not repeat it.
            if (!NVPreferencesManager.getServerDownError()) {
                NVPreferencesManager.setServerDownError(true);
                eventBus.post(new NativoxErrors.ErrorServerNotResponse());
            }

        }

        return cause;
    }
}
