// Stand-in for Facebook SDK 3.x LoginButton: a click opens a local Session and makes it active.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;

import java.util.List;

/**
 * Unlike the SDK button, clicks show no login dialog and ignore the stored read permissions and
 * audience.
 */
public class LoginButton extends Button {

    private List<String> readPermissions;
    private SessionDefaultAudience defaultAudience;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = new Session(getContext());
                Session.setActiveSession(session);
                session.open();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void setDefaultAudience(SessionDefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }
}
