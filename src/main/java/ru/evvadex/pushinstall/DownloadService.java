package ru.evvadex.pushinstall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ru.evvadex.pushinstall.network.loader.Loader;
import ru.evvadex.pushinstall.network.loader.LoaderListener;
import ru.evvadex.pushinstall.network.response.DownloadResponseHandler;

public class DownloadService extends Service {

    private static final long FILES_EXPIRE_DELAY = TimeUnit.HOURS.toMillis(1); // One hour

    private static final int DOWNLOAD_NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log.d(Constants.TAG, "Start service");
        if (intent != null && intent.hasExtra("message")) {
            final String fileId = intent.getStringExtra("message");
            Log.d(Constants.TAG, "File ID: " + fileId);

            final NotificationManager notifyManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Set a progress notification
            final NotificationCompat.Builder builder = showProgressNotification();

            // Start downloading
            Loader loader = new Loader(this, "http://service.example/soft/android/pushinstall/tmp/" +
                    fileId + ".apk", new LoaderListener() {
                @Override
                public void onLoaded(Object result) {
                    hideProgressNotification();

                    File downloadedFile = (File) result;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(downloadedFile),
                            "application/vnd.android.package-archive");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    stopSelf(startId);
                }

                @Override
                public void onError(String error) {
                    hideProgressNotification();
                    Utils.showSimpleNotification(DownloadService.this,
                            (TextUtils.isEmpty(error) ?
                                    "Can't download APK"
                                    : error));
                    stopSelf(startId);
                }

                @Override
                public void onProgress(int progress) {
                    builder.setSound(null);
                    builder.setOngoing(true);
                    builder.setOnlyAlertOnce(true);
                    builder.setVibrate(null);
                    builder.setProgress(100, progress, false);
                    builder.setContentText(progress + "%");
                    notifyManager.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
                }
            }, DownloadResponseHandler.class);

            loader.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void hideProgressNotification() {
        NotificationManager notifyManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifyManager.cancel(DOWNLOAD_NOTIFICATION_ID);
    }

    private NotificationCompat.Builder showProgressNotification() {
        NotificationManager notifyManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("Downloading...");
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setProgress(0, 0, true);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notifyManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);

        return builder;
    }
}
