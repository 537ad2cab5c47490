/*
 * Drives DownloadService and Loader against the MockWebServer from ServerTest. A push intent
 * carries a file id; the service shows a progress notification under id 1, fetches the APK, saves
 * it in the cache directory and starts the package installer, or on failure replaces the progress
 * notification with an error one. The download finishes off the main thread, so each test calls
 * waitFor to idle the main looper until the result has been handled before it asserts.
 */
package ru.evvadex.pushinstall;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import ru.evvadex.pushinstall.network.loader.Loader;
import ru.evvadex.pushinstall.network.loader.LoaderListener;
import ru.evvadex.pushinstall.network.response.DownloadResponseHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Puts the file id in the "message" extra and delivers one start command (flags 0, start id
     * 1), as a push would.
     */
    private void push(String fileId) {
        Intent intent = new Intent(app, DownloadService.class).putExtra("message", fileId);
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void downloadsApkAndOpensInstaller() throws Exception {
        // The installer is never really run, so any bytes serve; the test only checks that they
        // are saved unchanged.
        byte[] apk = "PK fake apk".getBytes("UTF-8");
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));

        push("42");
        // This is checked before waitFor, so the progress notification must already be posted when
        // startCommand returns.
        assertEquals("Downloading...",
                notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        // The absolute URL in the request line shows that the request went through the proxy; file
        // id 42 becomes tmp/42.apk.
        assertEquals("GET http://service.example/soft/android/pushinstall/tmp/42.apk HTTP/1.1",
                server.takeRequest().getRequestLine());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The activity is started from a service, not an activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        File saved = new File(installer.getData().getPath());
        assertEquals(app.getCacheDir(), saved.getParentFile());
        assertTrue(saved.getName().matches("install\\.\\d+\\.apk"));
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // After a successful download the progress notification is cancelled.
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void failedDownloadReplacesProgressWithError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));

        push("missing");
        // Exactly one notification with id 1 gone means the error notification sits under a
        // different id.
        waitFor(() -> notifications.size() == 1 && notifications.getNotification(1) == null);

        Notification error = notifications.getAllNotifications().get(0);
        // The text combines the status code with MockWebServer's reason phrase for 404.
        assertEquals("Error (404): Client Error", error.extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void removesOnlyExpiredInstallFiles() throws Exception {
        File old = new File(app.getCacheDir(), "install.1.apk");
        File recent = new File(app.getCacheDir(), "install.2.apk");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Backdates the old file by 2 × 60 × 60 × 1000 = 7,200,000 ms, while the recent file keeps
        // the current time, so the expiry cutoff has to fall between the two.
        old.setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        server.enqueue(new MockResponse().setBody("apk"));

        push("7");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void reportsIncreasingProgressUpTo100() throws Exception {
        // 20,000 zero bytes give a body long enough to be read in several chunks, so more than one
        // progress report is expected.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[20000])));
        final List<Integer> progress = new ArrayList<>();
        final List<Object> result = new ArrayList<>();

        // Calls Loader directly with DownloadResponseHandler as the handler class, leaving the
        // service out, so every progress value is collected.
        new Loader(app, "http://service.example/soft/android/pushinstall/tmp/1.apk",
                new LoaderListener() {
                    @Override
                    public void onLoaded(Object object) {
                        result.add(object);
                    }

                    @Override
                    public void onProgress(int percents) {
                        progress.add(percents);
                    }
                }, DownloadResponseHandler.class).start();
        waitFor(() -> !result.isEmpty());

        assertTrue(progress.size() > 1);
        // Each value must be strictly greater than the one before, so a repeated percentage fails,
        // and the last one must be exactly 100.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }
}
