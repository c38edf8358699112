/*
 * Shows a sales page in a WebView sized to the measured view, and hands any tap on the root view
 * to a caller-supplied callback after logging an analytics event. The page URL needs the WebView's
 * size in density-independent units, so loading is deferred to a global layout listener. That
 * listener recomputes width and height on every layout pass but sets up and loads the WebView only
 * on the first pass, guarded by the load flag. Load errors replace the page with a small inline
 * HTML message.
 */
package com.renvetia.nativox.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.interfaces.fragmentCallback;
import com.renvetia.nativox.network.VVNetwork.WebAppInterface;

public class FragmentExplanationWebView extends NVFragment implements View.OnClickListener{

	/**
	 * Set by newInstance and may be null, in which case a tap is only logged.
	 */
	public fragmentCallback callback;
	/**
	 * Measured size in dp minus a margin of 20, recomputed on each layout pass and 0 until the
	 * first pass.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Becomes true after the first layout pass, so the WebView is set up and loaded once even
	 * though the listener stays registered.
	 */
	private boolean load = false;


	/**
	 * The callback is held in a plain field, not in the arguments bundle.
	 */
	public static FragmentExplanationWebView newInstance(fragmentCallback callback)
	{
		FragmentExplanationWebView f = new FragmentExplanationWebView();
		f.callback = callback;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_explain1, null, false);
		final WebView webview = (WebView) v.findViewById(R.id.webview_sale);

		final ViewTreeObserver vto = v.findViewById(R.id.layout_webview).getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int widthPx=v.findViewById(R.id.webview_sale).getMeasuredWidth();
				DisplayMetrics displayMetrics = v.getResources().getDisplayMetrics();
				// Converts pixels to dp and subtracts 20, so 1080 px at density 3.0 gives 360 - 20
				// = 340.
				width  = (int)(widthPx/displayMetrics.density) - 20;
				int heightPx=v.findViewById(R.id.webview_sale).getHeight();
				height = (int)(heightPx/displayMetrics.density) - 20;

				// The page is configured and loaded only on the first layout pass
				if(load==false){
					webview.setWebViewClient(new WebViewClient(){
						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							super.onReceivedError(view, errorCode, description, failingUrl);
							String contentHTML = "";
							// Template whose MENSAJE placeholder is swapped below for a localized
							// message.
							String mensajeInternet = "<html><head><title>Nativox</title><link href=\"http://fonts.googleapis.com/css?family=Open+Sans\" rel=\"stylesheet\" type=\"text/css\"><style>body{font-family: \"Open Sans\", sans-serif;color:#fff;text-align:center}</style></head><body style=\"padding-top: 200px\">MENSAJE</body></html>";
							// A DNS lookup failure is shown as a missing internet connection, and
							// an HTTP 404 as a server error.
							if("net::ERR_NAME_NOT_RESOLVED".equals(description)){
								contentHTML = mensajeInternet.replace("MENSAJE", NVApplication.getAppContext().getResources().getString(R.string.error_not_internet));
							}else if(errorCode==404){
								contentHTML = mensajeInternet.replace("MENSAJE", NVApplication.getAppContext().getResources().getString(R.string.error_server));
							}
							view.loadData(contentHTML, "text/html", null);
						}
					});

					webview.setWebChromeClient(new WebChromeClient());
					// Exposes a WebAppInterface object to page scripts under the name Android.
					webview.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
					webview.setBackgroundColor(Color.TRANSPARENT);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webview.getSettings().setDatabaseEnabled(true);
					webview.getSettings().setDomStorageEnabled(true);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						WebView.setWebContentsDebuggingEnabled(true);
					}

					// Width and height are sent as query parameters along with os=android, so the
					// page can fit the measured area.
					webview.loadUrl("https://lessons-host.example/ini/app_sales?os=android&width="+width+"&height="+height);
				}
				load = true;
			}
		});

		// The whole root view is the click target, handled by onClick below.
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
		// Logs a Tutorial/Push event before handing control to the callback.
		t.send(new HitBuilders.EventBuilder().setCategory("Tutorial").setAction("Push").setLabel("explanation 1").build());
		if(callback!=null){
			callback.onClick();
		}
	}
}
