/*
 * Full-screen host that adds one FragmentFullScreenVideo to R.id.container. The fragment starts at
 * the "currentPosition" intent extra, or at 0 when the intent has no extras.
 */
package com.renvetia.nativox.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvetia.nativox.R;
import com.renvetia.nativox.fragments.FragmentFullScreenVideo;

public class ActivityFullScreenVideo extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.activity_background);
        setContentView(R.layout.activity_full_screen_video);

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing fragment, and adding another would stack a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null){
            int currentPosition = 0;
            if(getIntent().getExtras()!=null){
                currentPosition = getIntent().getExtras().getInt("currentPosition");
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, FragmentFullScreenVideo.newInstance(currentPosition)).commit();
        }
    }
}
