/*
 * Base for handlers that turn an OkHttp response body into the object Loader hands to its
 * listener. Loader calls handle on a background thread, and subclasses use the string and JSON
 * helpers.
 */
package ru.evvadex.pushinstall.network.response;

import android.util.Log;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evvadex.pushinstall.network.loader.Loader;

public abstract class BaseResponseHandler {
	Loader mLoader;

	public BaseResponseHandler(Loader loader) {
		mLoader = loader;
	}

	public Loader getLoader() {
		return mLoader;
	}

	protected String getResponseString(ResponseBody responseBody) {
		String response;
		try {
			// Reads the whole body into memory. If that fails the result is "", which toJsonObject
			// then turns into an empty JSONObject.
			response = responseBody.string();
		} catch (Exception e) {
			e.printStackTrace();
			response = "";
		}
		return response;
	}

	protected JSONObject toJsonObject(String responseString) {
		Log.d("PushInstall", responseString);
		JSONObject data;
		try {
			// Text that cannot be parsed gives an empty JSONObject instead of an exception, so
			// callers must check fields with has().
			data = new JSONObject(responseString);
		} catch (JSONException e) {
			e.printStackTrace();
			data = new JSONObject();
		}
		return data;
	}

	/**
	 * If this returns an Error or null, Loader reports onError. Any other object goes to onLoaded.
	 */
	public abstract Object handle(ResponseBody responseBody);
}
