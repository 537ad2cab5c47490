/*
 * Parses a JSON body with code and message into ResponseData, together with an optional field name
 * and the full object. Any other body gives an Error.
 */
package ru.evvadex.pushinstall.network.response;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evvadex.pushinstall.network.Error;
import ru.evvadex.pushinstall.network.loader.Loader;

public class ErrorResponseHandler extends BaseResponseHandler {
	private static final String JSON_FIELD_CODE = "code";
	private static final String JSON_FIELD_MESSAGE = "message";
	private static final String JSON_FIELD_FIELD = "field";

	public ErrorResponseHandler(Loader loader) {
		super(loader);
	}

	@Override
	public Object handle(ResponseBody responseBody) {
		JSONObject data = toJsonObject(getResponseString(responseBody));
		try {
			// Both keys are needed. A non-numeric code makes getInt throw and falls through to the
			// Error, and so does an empty body, which parses to an empty object.
			if (data.has(JSON_FIELD_CODE) && data.has(JSON_FIELD_MESSAGE)) {
				ResponseData responseData = new ResponseData();
				responseData.data = data;
				responseData.code = data.getInt(JSON_FIELD_CODE);
				responseData.message = data.getString(JSON_FIELD_MESSAGE);
				if (data.has(JSON_FIELD_FIELD)) {
					responseData.fieldName = data.getString(JSON_FIELD_FIELD);
				}
				return responseData;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Error("Cannot parse server response");
	}


	public class ResponseData{
		public int code = Integer.MIN_VALUE;
		public String message = null;
		public String fieldName = null;
		public JSONObject data;
	}
}
