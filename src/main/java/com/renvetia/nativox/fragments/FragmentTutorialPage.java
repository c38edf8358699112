/*
 * Shows one of four tutorial pages, picked by the "identifier" argument, which indexes five
 * parallel resource arrays for the image, text, accent color, icon and icon label. onViewCreated
 * fills the views, then loads the image through Picasso and reveals the colored panel and the text
 * only once the image is in place. A tap anywhere on the page sends an analytics event labelled
 * with the page index, then calls the callback given to newInstance.
 */
package com.renvetia.nativox.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.customs.RoundedLinearLayout;
import com.renvetia.nativox.interfaces.fragmentCallback;
import com.renvetia.nativox.utils.ViewUtils;

public class FragmentTutorialPage extends NVFragment
        implements View.OnClickListener {

    /**
     * The five arrays are parallel: entry i of each belongs to page i, so all must keep the same
     * length, four, which the "/4" counter also assumes.
     */
    private static int[] imageResources = {
            R.drawable.tutorial_image_0,
            R.drawable.tutorial_image_1,
            R.drawable.tutorial_image_2,
            R.drawable.tutorial_image_3,
    };

    private static int[] textResources = {
            R.string.tutorial_text_0,
            R.string.tutorial_text_1,
            R.string.tutorial_text_2,
            R.string.tutorial_text_3,
    };

    private static int[] colorResources = {
            R.color.play,
            R.color.record,
            R.color.test,
            R.color.translation,
    };

    private static int[] iconResources = {
            R.drawable.ic_play,
            R.drawable.ic_record,
            R.drawable.ic_test,
            R.drawable.ic_translation,
    };

    private static int[] iconTextResources = {
            R.string.play,
            R.string.record,
            R.string.test,
            R.string.translation,
    };

    /**
     * Only stores the callback and sets no arguments, so the caller must attach a Bundle holding
     * "identifier" before the view is created, or getArguments() returns null.
     */
    public static FragmentTutorialPage newInstance(fragmentCallback callback) {
        FragmentTutorialPage f = new FragmentTutorialPage();
        f.callback = callback;
        return f;
    }

    /**
     * Kept only in memory, so a copy the system recreates from saved state has it null, which is
     * why onClick checks it.
     */
    public fragmentCallback callback;
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The inflated root is the click target, so a tap on any part of the page reaches onClick.
        View v = inflater.inflate(R.layout.fragment_tutorial_page, null, false);
        v.setOnClickListener(this);

        return v;
    }

    private RoundedLinearLayout panel;
    private ImageView imageView;
    private ImageView iconView;
    private TextView textViewCount;
    private TextView textViewIcon;
    private TextView textView;
    int position = 0;
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be 0 to 3; any other value overruns the resource arrays below.
        final int identifier = getArguments().getInt("identifier");
        position = identifier;

        panel = (RoundedLinearLayout)view.findViewById(R.id.panel_view);
        panel.setRoundedColor(colorResources[identifier]);
        // Panel and text start hidden and are shown together in onSuccess; if the image fails,
        // they stay hidden.
        panel.setVisibility(View.GONE);

        iconView = (ImageView)view.findViewById(R.id.image_icon);
        iconView.setImageResource(iconResources[identifier]);

        textViewIcon = (TextView)view.findViewById(R.id.text_icon);
        textViewIcon.setText(getResources().getString(iconTextResources[identifier]));

        textViewCount = (TextView)view.findViewById(R.id.tutorial_textview_page_number);
        // The count shown is one-based: identifier 2 shows "3/4".
        textViewCount.setText((identifier + 1) + "/4");

        textView = (TextView)view.findViewById(R.id.tutorial_page_text);
        textView.setText(textResources[identifier]);
        textView.setVisibility(View.GONE);

        imageView = (ImageView)view.findViewById(R.id.tutorial_page_image);
        // Picasso resizes to the outWidth and outHeight that ViewUtils returns for this drawable
        // with the 700 and 400 bounds.
        BitmapFactory.Options opts = ViewUtils.getBitmapFactoryOptions(getResources(), imageResources[identifier], 700, 400);
        Picasso.with(getActivity())
                .load(imageResources[identifier])
                .resize(opts.outWidth, opts.outHeight)
                .noFade()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        panel.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    @Override
    public void onClick(View v) {
        Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Tutorial")
                .setAction("Push")
                .setLabel(position + "")
                .build());
        // The event is sent before the null check, so every tap is counted even without a
        // callback.
        if(callback != null)
            callback.onClick();
    }
}
