/*
 * Builds one shared REST client when the class loads and hands out NVAPI implementations from it.
 * Static fields are set in textual order, so the OkHttp client already exists when the static
 * block adds its interceptor. The block then wires the host, converter, error handler and request
 * interceptor onto sharedClient. After that, any caller can use getService with no setup.
 */
package com.renvetia.nativox.network;

import android.content.pm.PackageManager;
import android.provider.Settings;

import com.squareup.okhttp.OkHttpClient;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.network.VVNetwork.VVRESTClient;

import java.util.Locale;

import retrofit.RequestInterceptor;

public class NVRESTClient extends VVRESTClient {

    /**
     * This is read once at class load, so a later change to the stored API value reaches neither
     * this URL nor the client's host.
     */
    public static String BASE_URL = "https://api.example/index.php/" + NVPreferencesManager.getAPI();

    public static NVRESTClient sharedClient = new NVRESTClient();
    private static OkHttpClient client = new OkHttpClient();

    static {

        client.interceptors().add(new MyInterceptor());

        sharedClient.setHostName(BASE_URL);
        sharedClient.setConverter(new NVRESTConverter());
        sharedClient.setErrorHandler(new NVErrorHandler());
        sharedClient.setClient(client);

        sharedClient.setRequestInterceptor(
                new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {

                        Locale current = Locale.getDefault();
                        String myLanguage = current.getLanguage();

                        String device_id = Settings.Secure.getString(NVApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                        try {
                            String packageName = NVApplication.getAppContext().getPackageName();

                            // Every request, GET or POST, gets these values on its query string
                            // rather than in a form body.
                            request.addQueryParam("os", "android");
                            request.addQueryParam("lang", NVPreferencesManager.getISOLanguage());
                            request.addQueryParam("id_device", device_id);
                            request.addQueryParam("id_session", NVPreferencesManager.getID());

                            if (NVPreferencesManager.isUserLogged())
                                request.addQueryParam("id_usuario", NVPreferencesManager.getUserId());

                            // If the package lookup throws, the parameters already added stay on
                            // the request and only version is missing.
                            request.addQueryParam("version", "" + NVApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0).versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Only a value of exactly 0 is rewritten, so this happens once each time
                        // the value returns to 0. Other values, including -1, pass untouched.
                        if (NVPreferencesManager.getRemainTime() == 0) {
                            NVPreferencesManager.setRemainTime(-1);
                        }
                    }
                });
    }

    public static NVAPI getService() {
        return sharedClient.getService(NVAPI.class);
    }

}
