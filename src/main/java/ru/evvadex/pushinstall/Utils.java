/*
 * Holds two static helpers: one checks the active network through ConnectivityManager and shows a
 * short toast when none is connected, and the other posts a notification titled with the app name,
 * carrying the given text and an error icon.
 */
package ru.evvadex.pushinstall;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

public class Utils {

    /**
     * A fixed id means each new simple notification replaces the previous one instead of stacking,
     * and it differs from id 1, under which DownloadServiceTest finds the progress notification.
     */
    private static final int SIMPLE_NOTIFICATION_ID = 2;

    /**
     * @return true when a network connection is up; otherwise shows a message and returns false
     */
    public static boolean checkInternetAndShowMessageIfUnavailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, so the null check
        // comes first; isConnected then rejects a network that is still connecting.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static void showSimpleNotification(Context context, String text) {
        NotificationManager notifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(text);
        builder.setSmallIcon(android.R.drawable.stat_notify_error);
        notifyManager.notify(SIMPLE_NOTIFICATION_ID, builder.build());
    }
}
