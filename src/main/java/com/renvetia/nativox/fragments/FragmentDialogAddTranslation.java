/*
 * Shows a dialog where the user types a translation of a video sentence and sends it to the
 * server. newInstance stores the video id and the sentence in the fragment arguments, and
 * onCreateView reads them back, shows the sentence and puts the user's language into the prompt.
 * Tapping save hides the inputs, shows a spinner, logs an analytics event and posts the text with
 * the user id and ISO language code. Either server reply replaces the spinner with a fixed
 * thank-you or error line.
 */
package com.renvetia.nativox.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.network.NVRESTClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentDialogAddTranslation extends NVDialogFragment  {

    /**
     * Argument keys; they must match between newInstance and onCreateView.
     */
    private static final String ID_VIDEO = "id_video";
    private static final String TRANSLATION = "translation";

    public static FragmentDialogAddTranslation newInstance(String id_video, String translation){
        FragmentDialogAddTranslation fragment = new FragmentDialogAddTranslation();
        Bundle b = new Bundle();
        b.putString(ID_VIDEO, id_video);
        b.putString(TRANSLATION, translation);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_translation, container, false);

        final EditText textArea = (EditText) v.findViewById(R.id.text_new_translation);
        final Button buttonSave = (Button) v.findViewById(R.id.button_translation_save);
        final ProgressBar loading = (ProgressBar) v.findViewById(R.id.progress_send_translation);
        final TextView messageText = (TextView) v.findViewById(R.id.textview_message_translation);
        final TextView traducirATextView = (TextView) v.findViewById(R.id.text_language_translation);
        final TextView sentenceTextView = (TextView) v.findViewById(R.id.textview_sentence_translation);

        final String id_video = getArguments().getString(ID_VIDEO);
        String translation = getArguments().getString(TRANSLATION);
        sentenceTextView.setText(translation);

        // The layout's prompt holds the placeholder "LANGUAGE", which is replaced with the user's
        // language from preferences.
        messageText.setText(messageText.getText().toString().replace("LANGUAGE", NVPreferencesManager.getLanguage()));
        // This view stays hidden until a reply arrives and is then reused to show the outcome.
        traducirATextView.setVisibility(View.GONE);

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button is hidden here and never shown again, so each dialog instance
                // sends at most one translation; the text field also stays hidden after the reply.
                buttonSave.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                textArea.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);

                // Save Button
                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder().setCategory("Dialog Add Translation").setAction("Button Save").build());

                // Enviar
                NVRESTClient.getService().video_anyadir_traduccion(id_video, NVPreferencesManager.getUserId(), textArea.getText().toString(), NVPreferencesManager.getISOLanguage(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        // Both callbacks only swap the spinner for a fixed English message; the
                        // dialog stays open until the user closes it.
                        loading.setVisibility(View.GONE);
                        traducirATextView.setVisibility(View.VISIBLE);
                        traducirATextView.setText("Thanks for your help");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loading.setVisibility(View.GONE);
                        traducirATextView.setVisibility(View.VISIBLE);
                        traducirATextView.setText("Sorry. There is an error, try again later.");
                    }
                });
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
