/*
 * Runs one HTTP request off the main thread and passes the response body to a response handler,
 * then reports the outcome to a listener on the main thread. The constructor builds the handler by
 * reflection from the given class, which needs a reachable constructor taking a Loader. The
 * handler gets this loader back so it can read the context and publish progress. Post data set
 * before start turns the GET into a form POST. The background step gathers either the handler's
 * result or an error string in a RequestResult, and onPostExecute chooses onLoaded or onError from
 * it.
 */
package ru.evvadex.pushinstall.network.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.evvadex.pushinstall.network.Error;
import ru.evvadex.pushinstall.network.response.BaseResponseHandler;

public class Loader {
	private final int TIMEOUT = (int) TimeUnit.SECONDS.toMillis(30);
	private final Context mContext;
	private final LoaderListener mListener;
	private final String mUrl;
	private HashMap<String, String> mPostData;
	private BaseResponseHandler mResponseHandler;

	public Loader(Context context, String url,
				  LoaderListener listener, Class<?> parser) {
		mContext = context;
		mListener = listener;
		mUrl = url;

		try {
			// The handler gets this loader so it can reach getContext and publishProgress. A
			// reflection failure is only printed and leaves mResponseHandler null.
			Object handler = parser.getDeclaredConstructor(Loader.class).newInstance(this);
			if (handler instanceof BaseResponseHandler) {//if non-BaseResponseHandler object instantiated ClassCastException will be thrown below
				mResponseHandler = (BaseResponseHandler) handler;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reflection failures also end here, so every Loader that is built has a handler.
		if (mResponseHandler == null) {
			throw new ClassCastException();
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * A non-null map makes start send these pairs as a form-encoded POST. A null map keeps a plain
	 * GET.
	 */
	public void setPostData(HashMap<String, String> data) {
		mPostData = data;
	}

	/**
	 * Called by the response handler while it reads; the listener gets it on the main thread
	 */
	public void publishProgress(final int percents) {
		// Handlers call this from the background thread, so each value is posted to the main
		// looper before the listener sees it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onProgress(percents);
			}
		});
	}

	public void start() {
		Log.d("PushInstall", mUrl);

		AsyncTask<Void, Void, RequestResult> task = new AsyncTask<Void, Void, RequestResult>() {
			@Override
			@NonNull
			protected RequestResult doInBackground(Void... params) {
				RequestResult requestResult = new RequestResult();
				try {
					OkHttpClient client = new OkHttpClient();
					Request.Builder requestBuilder = new Request.Builder();
					requestBuilder.url(mUrl);
					if (mPostData != null) {
						FormBody.Builder formBodyBuilder = new FormBody.Builder();
						for (Map.Entry<String, String> param : mPostData.entrySet()) {
							formBodyBuilder.add(param.getKey(), param.getValue());
						}
						requestBuilder.post(formBodyBuilder.build());
					}
					// The call blocks, which is allowed here because this runs on the AsyncTask
					// worker thread.
					Response response = client.newCall(requestBuilder.build()).execute();
					if (response.isSuccessful()) {
						requestResult.responseContent = mResponseHandler.handle(response.body());
						// If the handler returns an Error, its message becomes the error, so the
						// listener gets onError instead of onLoaded.
						if (requestResult.responseContent instanceof Error) {
							requestResult.error = ((Error) requestResult.responseContent).getMessage();
						}
					} else {
						// A non-2xx response never reaches the handler and gives an error such as
						// "Error (404): Not Found".
						response.close();
						requestResult.error = "Error (" + response.code()
								+ "): " + response.message();
					}
				} catch (Exception e) {
					// Any exception, including one thrown by the handler, becomes "Error: " plus
					// its message.
					e.printStackTrace();
					requestResult.error = "Error: " + e.getMessage();
				}
				return requestResult;
			}

			@Override
			protected void onPostExecute(RequestResult requestResult) {
				super.onPostExecute(requestResult);
				// Success needs an empty error and non-null content. A handler that returns null
				// with no error, as DownloadResponseHandler does after an IOException, leads to
				// onError(null).
				if (requestResult.isSuccessful()) {
					mListener.onLoaded(requestResult.responseContent);
				} else {
					mListener.onError(requestResult.error);
				}
			}
		};

		// On newer platforms the thread-pool executor lets several loaders run at once. Older ones
		// fall back to execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			task.execute((Void[]) null);
		}
	}


	private class RequestResult {
		public Object responseContent;
		public String error;

		public boolean isSuccessful() {
			// An empty error string counts as no error.
			return TextUtils.isEmpty(error) && responseContent != null;
		}
	}
}
