/*
 * Shows one of five introductory pages, picked by the "identifier" argument. A static initializer
 * builds, once per class load, the five page texts as SpannableStrings with chosen phrases in
 * bold, alongside a table of image resources. Page 0 shows a title and its text with no image;
 * every other page hides its text until Picasso has loaded the image, and the last page also
 * reveals a skip button. Taps send an analytics event with the page index, then call the callback
 * given to newInstance.
 */
package com.renvetia.nativox.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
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
import com.renvetia.nativox.interfaces.fragmentCallback;
import com.renvetia.nativox.utils.ViewUtils;

import java.util.LinkedHashMap;

public class FragmentWhatsNativoxPage extends NVFragment
implements View.OnClickListener {

    /**
     * Indexed by page; the five slots match the five entries put into matrix below.
     */
    private static final SpannableString[] textResources = new SpannableString[5];
    private static final int[] imageResources;

    static {
        // Page 0 has no bold phrases, so its text gets no spans.
        Integer[] whats_nativox_bold_0 = {
        };

        Integer[] whats_nativox_bold_1 = {
            R.string.whats_nativox_bold_new_language,
            R.string.whats_nativox_bold_intonation
        };

        Integer[] whats_nativox_bold_2 = {
            R.string.whats_nativox_bold_intonation_cap,
            R.string.whats_nativox_bold_beats_in_music
        };

        Integer[] whats_nativox_bold_3 = {
            R.string.whats_nativox_bold_intonation,
            R.string.whats_nativox_bold_patterns,
            R.string.whats_nativox_bold_spanish,
            R.string.whats_nativox_bold_melody_eng
        };

        Integer[] whats_nativox_bold_4 = {
            R.string.whats_nativox_bold_visualize,
            R.string.whats_nativox_bold_embrace
        };

        // LinkedHashMap keeps insertion order, so the i-th key read back below is the text for
        // page i.
        LinkedHashMap<Integer, Integer[]> matrix = new LinkedHashMap<>();
        matrix.put(R.string.whats_nativox_page_0, whats_nativox_bold_0);
        matrix.put(R.string.whats_nativox_page_1, whats_nativox_bold_1);
        matrix.put(R.string.whats_nativox_page_2, whats_nativox_bold_2);
        matrix.put(R.string.whats_nativox_page_3, whats_nativox_bold_3);
        matrix.put(R.string.whats_nativox_page_4, whats_nativox_bold_4);

        Integer[] text_keys = matrix.keySet().toArray(new Integer[matrix.keySet().size()]);

        for(int i = 0; i < matrix.size(); i++) {
            // Resolved through the application context at class load, so
            // NVApplication.getAppContext() must already be available, and the strings follow the
            // locale of that moment.
            String text = NVApplication.getAppContext().getResources().getString(text_keys[i]);
            SpannableString sp = new SpannableString(text);
            for (Integer bold : matrix.get(text_keys[i])) {
                String word = NVApplication.getAppContext().getResources().getString(bold);
                // Only the first occurrence is bolded, and a phrase missing from the text gives -1
                // and is skipped. Example: a 4-letter word found at index 10 gets a bold span from
                // 10 to 14.
                int start = text.indexOf(word);
                if (start >= 0)
                    sp.setSpan(new StyleSpan(Typeface.BOLD), start, start + word.length(), 0);
            }
            textResources[i] = sp;
        }

        // Entry 0 is a placeholder, since page 0 never loads an image.
        imageResources = new int[]{
                0,
                R.drawable.tutorial_whats_nativox_image_2,
                R.drawable.tutorial_whats_nativox_image_3,
                R.drawable.tutorial_whats_nativox_image_4,
                R.drawable.tutorial_image_0,
        };
    }

    /**
     * No arguments are attached here; the caller must supply "identifier", 0 to 4, in the
     * fragment's arguments.
     */
    public static FragmentWhatsNativoxPage newInstance(fragmentCallback callback) {
        FragmentWhatsNativoxPage fragment = new FragmentWhatsNativoxPage();
        fragment.callback = callback;

        return fragment;
    }

    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_whats_nativox_page, null, false);
        v.setOnClickListener(this);

        return v;
    }

    private ImageView imageView;
    public fragmentCallback callback;
    private TextView textView;
    private TextView textViewTitle;
    int position = 0;
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int identifier = getArguments().getInt("identifier");
        position = identifier;

        textView = (TextView)view.findViewById(R.id.tutorial_page_text);
        textView.setText(textResources[identifier]);

        imageView = (ImageView)view.findViewById(R.id.tutorial_page_image);
        // Page 0 shows the title, drops the image and leaves its text visible at once; the other
        // pages hide their text until the image arrives.
        if(identifier == 0) {
            textViewTitle = (TextView)view.findViewById(R.id.welcome_nativox_title);
            textViewTitle.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            if(identifier == 4)
                view.findViewById(R.id.btn_skip).setVisibility(View.VISIBLE);
            // If the image fails to load, onError does nothing and the text stays hidden.
            textView.setVisibility(View.GONE);
            BitmapFactory.Options opts = ViewUtils.getBitmapFactoryOptions(getResources(), imageResources[identifier], 700, 400);
            Picasso.with(getActivity())
                    .load(imageResources[identifier])
                    .resize(opts.outWidth, opts.outHeight)
                    .noFade()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            textView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Tutorial")
                .setAction("Push")
                .setLabel(position + "")
                .build());
        // Every tap is tracked, whether or not a callback is set.
        if(callback != null)
            callback.onClick();
    }
}
