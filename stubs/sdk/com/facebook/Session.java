// Stand-in for Facebook SDK 3.x Session: a local sign-in session with a locally generated token.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Unlike the Facebook SDK session, no login takes place: the context is ignored and open() moves
 * at once to OPENED with a random UUID as its token.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    static final List<StatusCallback> callbacks = new ArrayList<>();
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public void open() {
        accessToken = UUID.randomUUID().toString();
        setState(SessionState.OPENED);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<>(callbacks)) {
            callback.call(this, state, null);
        }
    }
}
