package com.dorvivia.smartshared.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitReporter {
	public LimitReporter(Context context) {
		final AppPreferences appPreferences = new AppPreferences(context);
		String oauthToken = appPreferences.getOauthToken();
		String oauthTokenSecret = appPreferences.getOauthTokenSecret();
		final JSONObject json = new JSONObject();
		try {
			json.put("action", "reportLimit");
			json.put("oauth_token", oauthToken);
			json.put("oauth_token_secret", oauthTokenSecret);
			new SmartConnection(context, json.toString(), new SmartConnection.Callback() {
				public void onStart() {}
				public void onResult(JSONObject result) {}
			}).execute(new String[0]);
		} catch (JSONException e) {}
	}
}
