package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVDialogFragment;

/**
 * Shows an HTML message (the evaluation's "mensaje") in a WebView dialog.
 */
public class FragmentWebView extends NVDialogFragment {

    private static final String ARG_CONTENT = "content";

    public static FragmentWebView newInstanceContent(String content) {
        FragmentWebView fragment = new FragmentWebView();

        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_web_dialog, null, false);

        // Loaded with a null base URL, so "#" and "%" in the text are not read as URL syntax.
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.loadDataWithBaseURL(null, getArguments().getString(ARG_CONTENT), "text/html", "UTF-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view).setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }
}
