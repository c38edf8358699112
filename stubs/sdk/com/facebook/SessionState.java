// Stand-in for Facebook SDK 3.x SessionState: the states a local Session goes through.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
