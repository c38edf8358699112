// Stand-in for Facebook SDK 3.x Request: answers "/me" for an opened session with the one local account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the Facebook SDK, no network call is made: parameters and method are ignored, only "/me"
 * is answered, with one fixed account, and the callback is posted to the main looper.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    static final String ACCOUNT_ID = "100000000000001";
    static final String ACCOUNT_NAME = "Local Tester";
    static final String ACCOUNT_EMAIL = "local.tester@example.com";

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("No open session"));
        }
        if (!"/me".equals(graphPath)) {
            return new Response(null, new FacebookRequestError("Unknown path " + graphPath));
        }
        final Map<String, Object> me = new HashMap<>();
        me.put("id", ACCOUNT_ID);
        me.put("name", ACCOUNT_NAME);
        me.put("email", ACCOUNT_EMAIL);
        return new Response(new GraphObject() {
            @Override
            public Object getProperty(String propertyName) {
                return me.get(propertyName);
            }
        }, null);
    }
}
