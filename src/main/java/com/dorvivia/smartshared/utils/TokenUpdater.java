package com.dorvivia.smartshared.utils;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TokenUpdater Class
 * Fetch, parse and save token from the server.
 *
 */
public class TokenUpdater {
    private final Context context; // Context used for the connection and toasts
    private AppPreferences settings; // Application preferences
    private final Boolean showToast; // Show toast or not
    public UpdateListener listener;

    /**
     * Return result by this listener.
     */
    public interface UpdateListener {

        /**
         * @param isError whether the result is an error
         * @param message    content of the result
         */
        void onUpdateResult(boolean isError, String message);
    }


    /**
     * Creates the updater and immediately requests the tokens.
     * @param context   Context
     * @param showToast Show Toast if enabled (true) else disabled (false)
     */
    public TokenUpdater(Context context, Boolean showToast) {
        this.context = context;
        this.showToast = showToast;
        settings = new AppPreferences(context);

        // The request is sent from inside the constructor, so a listener set afterwards with
        // setListener only catches the result if the callback runs after that call returns.
        requestToken();
    }

    /**
     * Requests the OAuth tokens from the server and stores them in the preferences.
     */
    private void requestToken() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("action", "getToken");
            new SmartConnection(context, jsonRequest.toString(), new SmartConnection.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(JSONObject content) {
                    try {
                        if (content != null) {
                            // getBoolean throws when "error" is missing, which lands in the
                            // JSONException branch below rather than being treated as success.
                            if (content.getBoolean("error")) {
                                String reason = content.getString("msg");
                                showToast("Failed, " + reason);
                                if (listener != null) {
                                    listener.onUpdateResult(true, "Failed, " + reason);
                                }
                            } else {
                                // Both keys must be present; a reply carrying only one of them
                                // stores nothing and reports "oauth not found".
                                if (content.has("oauth_token") && content.has("oauth_token_secret")) {
                                    String oauth_token = content.getString("oauth_token");
                                    String oauth_token_secret = content.getString("oauth_token_secret");
                                    // Tokens are written before the success toast and listener
                                    // call, so a listener can read them from AppPreferences
                                    // straight away.
                                    settings.setOauthTokens(oauth_token, oauth_token_secret);

                                    showToast("Success");
                                    if (listener != null) {
                                        listener.onUpdateResult(false, "Update token success");
                                    }
                                } else {
                                    String reason = "oauth not found";
                                    showToast("Failed, " + reason);
                                    if (listener != null) {
                                        listener.onUpdateResult(true, "Failed, " + reason);
                                    }
                                }
                            }
                        } else {
                            String reason = "content null";
                            showToast("Failed, " + reason);
                            if (listener != null) {
                                listener.onUpdateResult(true, "Failed, " + reason);
                            }
                        }
                    } catch (JSONException e) {
                        showToast("Failed, " + e.getMessage());
                        if (listener != null) {
                            listener.onUpdateResult(true, "Failed, " + e.getMessage());
                        }
                    }

                }
            }).execute();
        } catch (JSONException e) {
            showToast("Failed, " + e.getMessage());
            if (listener != null) {
                listener.onUpdateResult(true, "Failed, " + e.getMessage());
            }
        }
    }

    /**
     * @param text message sent to user as a Toast if enabled
     */
    private void showToast(String text) {
        // showToast is a Boolean, so a null passed to the constructor throws here on unboxing.
        if (showToast) {
            Toast.makeText(context, "Update Token " + text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prepare the listener that result the operation
     * @param updateListener   listener that result the operation
     */
    public void setListener(UpdateListener updateListener) {
        this.listener = updateListener;
    }
}
