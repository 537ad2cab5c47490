/*
 * Streams the response body into a new .apk file in the app cache directory and reports
 * whole-percent progress through the loader. It returns the File, or null on an IOException.
 */
package ru.evvadex.pushinstall.network.response;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import ru.evvadex.pushinstall.network.loader.Loader;

public class DownloadResponseHandler extends BaseResponseHandler {
	private static final String FILE_NAME_PREFIX = "install.";
	private static final String FILE_NAME_SUFFIX = ".apk";
	private static final long EXPIRING_TIMEOUT = TimeUnit.MINUTES.toMillis(60);

	public DownloadResponseHandler(Loader loader) {
		super(loader);
	}

	@Override
	public Object handle(ResponseBody responseBody) {
		Log.i("PushInstall", "Downloading file");
		File file = null;
		try {
			File dir = getLoader().getContext().getCacheDir();
			// Only files named install.*.apk that were last changed more than 60 minutes ago are
			// deleted, so recent downloads survive.
			for (File f : dir.listFiles()) {//clear old install files
				String fileName = f.getName();
				if (fileName.startsWith(FILE_NAME_PREFIX) && fileName.endsWith(FILE_NAME_SUFFIX)
						&& (System.currentTimeMillis() - f.lastModified() > EXPIRING_TIMEOUT)) {
					f.delete();
				}
			}
			// The name looks like install.<current millis>.apk.
			file = new File(dir, FILE_NAME_PREFIX + System.currentTimeMillis() + FILE_NAME_SUFFIX);
			file.createNewFile();
			// ownerOnly is false, so the file is readable by all users, not just this app.
			file.setReadable(true, false);
			try (InputStream inputStream = responseBody.byteStream();
				 OutputStream outputStream = new FileOutputStream(file)) {
				// This is -1 when the length is unknown, and then no progress is published.
				long total = responseBody.contentLength();
				long done = 0;
				int percents = -1;
				int read;
				byte[] bytes = new byte[1024];
				while ((read = inputStream.read(bytes)) > 0) {
					outputStream.write(bytes, 0, read);
					done += read;
					// Progress is published only when the whole percent changes, and the starting
					// -1 forces a first report. For example, with total 2048, the first 1024 bytes
					// give 50.
					if (total > 0 && done * 100 / total != percents) {
						percents = (int) (done * 100 / total);
						getLoader().publishProgress(percents);
					}
				}
			}
			Log.i("PushInstall", "File downloaded");
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}
}
