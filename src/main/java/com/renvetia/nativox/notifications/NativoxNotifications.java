/*
 * Builds one notification in static state, then posts it and reports it to the server.
 * initNotification must run before throwNotificaction, which reads the shared builder, type and
 * message; a second init overwrites all three. Tapping the notification opens ActivityMain on a
 * synthetic back stack.
 */
package com.renvetia.nativox.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.gson.JsonObject;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.network.NVRESTClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NativoxNotifications {

    private static NotificationCompat.Builder notificationBuilder = null;
    /**
     * Read once at class initialization, so the application context must already be available when
     * the class is first touched.
     */
    private static String defaultText = NVApplication.getAppContext().getResources().getString(R.string.notification_text);
    private static String mTipo;
    private static String mMessage;

    public static void initNotification(String message, String tipo) {

        notificationBuilder = new NotificationCompat.Builder(NVApplication.getAppContext())
                .setSmallIcon(R.drawable.ic_stat_ic_launcher)
                .setContentTitle(NVApplication.getAppContext().getResources().getString(R.string.notification_title))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mTipo = tipo;
        mMessage = message;
        notificationBuilder.setAutoCancel(true);


        Intent i = new Intent(NVApplication.getAppContext(), ActivityMain.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(NVApplication.getAppContext());
        stackBuilder.addParentStack(ActivityMain.class);
        stackBuilder.addNextIntent(i);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same
        // intent, so only the newest notification's tap target stays valid.
        PendingIntent pI = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pI);

    }
    public static void initNotification(String tipo){
        initNotification(defaultText,tipo);
    }
    public static String getDefaultText(){
        return defaultText;
    }
    public static void throwNotificaction() {
        NotificationManager nm = (NotificationManager) NVApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces the one already shown.
        nm.notify(0, notificationBuilder.build());
        // Sends type, title and message to the server after posting; a failed call only prints and
        // leaves the shown notification in place.
        NVRESTClient.getService().sendPingNotification(
                mTipo,
                NVApplication.getAppContext().getResources().getString(R.string.notification_title),
                mMessage,
                new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("Error");
                    }
                });
    }


}
