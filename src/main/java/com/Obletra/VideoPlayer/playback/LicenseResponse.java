package com.Obletra.VideoPlayer.playback;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseResponse {

    //variables

    private final boolean success;
    private final byte[] data;

    //constructors

	public LicenseResponse(boolean success, byte[] data) {
		this.success = success;
		// The array is stored and returned without copying, so callers share it.
		this.data = data;
	}

    //getters/setters

	public byte[] getData() {
		return data;
	}

	public int getStatusCode() {
		// Stays -1 when the body is not JSON or has no integer ObletraStatusCode. The body is parsed
		// again on every call.
		int statusCode = -1;
		String responseAsString = new String(data);
		try {
			JSONObject jsonObject = new JSONObject(responseAsString);
			statusCode = jsonObject.getInt("ObletraStatusCode");
		} catch (JSONException e) {}
		return statusCode;
	}

	public boolean isSuccess() {
		return success;
	}
}
