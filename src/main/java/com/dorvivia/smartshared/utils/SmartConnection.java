/*
 * Sends one encrypted request to the configured server in the background and hands the decrypted
 * JSON reply to a callback on the UI thread. The constructor encrypts the content through a native
 * method, onPreExecute signals start, doInBackground posts the body, and onPostExecute delivers
 * the result. Each failure records a message with a numbered prefix, #1 to #9, naming the step
 * that failed. A missing response is turned into an error object before the callback sees it.
 */
package com.dorvivia.smartshared.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dorvivia.smartshared.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.Strings;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class SmartConnection extends AsyncTask<String, Void, JSONObject> {
    private Callback callback;
    private Context context;
    private String tag = this.getClass().getSimpleName();

    private String errorMessage;
    private String url, encryptedBody;
    private String userAgent;

    public interface Callback {
        void onStart();
        void onResult(JSONObject result);
    }

    /**
     * When the context or content is null, an error message is recorded and no URL or body is set,
     * so sendRequest later reports #9.
     */
    public SmartConnection(final Context context, final String content, final Callback callback) {
        super();
        this.callback = callback;
        this.context = context;
        userAgent = new AppHelper(context).getUserAgent();

        if (context == null || content == null ) {
            errorMessage = "Content or Data null";
        } else {
            ServerConfig network = new ServerConfig();
            url = network.getServerUrl();
            encryptedBody = nganjukEncrypt(context, content);
        }
    }

    private native String nganjukEncrypt(final Context context, final String content);
    private native String nganjukDecrypt(final String content);

    static {
        // Loads the native library when the class is first initialized; the two native methods
        // cannot run without it.
        System.loadLibrary("nganjuk");
    }

    /**
     * Produces {"error": true, "msg": message}. A message that contains a particular host name,
     * matched without regard to case, is replaced by the localized slow-internet text. Returns
     * null if building the JSON throws.
     */
    private JSONObject buildErrorResponse(final String errorMessage) {
        String message = errorMessage;
        if (Strings.CI.contains(errorMessage, "nextwap.net")) {
            message = context.getResources().getString(R.string.inet_slow);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("error", true);
            data.put("msg", message);
        } catch (JSONException e) {
            return null;
        }
        return data;
    }

    /**
     * The arguments are ignored; the request body is the one encrypted in the constructor.
     */
    protected JSONObject sendRequest(final String... datas) {
        JSONObject response = null;
        if (context != null && encryptedBody != null) {

            try {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                http.setRequestProperty("User-Agent", userAgent);
                http.setRequestProperty("X-Client-Name", context.getApplicationContext().getPackageName());
                // Waits 10 seconds for data once connected and 15 seconds to connect.
                http.setReadTimeout(10000);
                http.setConnectTimeout(15000);
                http.setRequestMethod("POST");
                http.setDoInput(true);
                http.setDoOutput(true);

                OutputStream os = http.getOutputStream();
                Charset utf8 = Charset.forName("UTF-8");
                // Both branches choose UTF-8; the constant is only used from KitKat on, and older
                // versions look it up by name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    utf8 = StandardCharsets.UTF_8;
                }
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, utf8));
                writer.write(encryptedBody);
                writer.flush();
                // The body is fully written and the streams closed before the response code is
                // requested.
                writer.close();
                os.close();

                http.connect();
                int responseCode = http.getResponseCode();
                String contentType = http.getContentType();

                // Any status whose decimal text starts with "20" counts as success: 200 and 204
                // pass, while 301 and 500 do not.
                if (Strings.CI.startsWith( String.valueOf(responseCode), "20")) {
                    InputStream is = http.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, utf8), 8192);
                    String line;
                    StringBuilder reports = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        // Each line gets a newline appended, so the text passed to the native
                        // decryption ends with one.
                        reports.append(line + "\n");
                    }
                    is.close();
                    String responseString = nganjukDecrypt(reports.toString());
                    // If the decrypted text is not valid JSON, this throws and the error becomes
                    // #5.
                    response = new JSONObject(responseString);

                } else {
                    // Leaves the response null. For example, a 500 HTML reply records "#7 500
                    // text/html".
                    errorMessage = "#7 " + responseCode + " " + contentType;
                }
            } catch (MalformedURLException e) {
                errorMessage = "#1 " +  e.getMessage();
            } catch (UnsupportedEncodingException e) {
                errorMessage = "#2 " +  e.getMessage();
            } catch (ProtocolException e) {
                errorMessage = "#3 " +  e.getMessage();
            } catch (IOException e) {
                errorMessage = "#4 " +  e.getMessage();
            } catch (JSONException e) {
                errorMessage = "#5 " +  e.getMessage();
            } catch (Exception e) {
                // Catches anything not matched above, including runtime failures inside the native
                // call.
                errorMessage = "#6 " +  e.getMessage();
            }
        } else {
            errorMessage = "#9 context or Crypto null";
        }
        return response;
    }

    /**
     * A null response becomes an error object built from the recorded message, or from "#8 unknow
     * error" when none was recorded. For example, "#7 500 text/html" reaches the callback as
     * {"error":true,"msg":"#7 500 text/html"}.
     */
    protected void deliverResult(JSONObject response) {
        if (response == null) {
            if (errorMessage != null && !errorMessage.isEmpty()) {
                response = buildErrorResponse(errorMessage);
            } else {
                response = buildErrorResponse("#8 unknow error");
            }
        }
        callback.onResult(response);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work starts.
        callback.onStart();
    }

    @Override
    protected JSONObject doInBackground(final String... strings) {
        return sendRequest(strings);
    }

    @Override
    protected void onPostExecute(final JSONObject jsonObject) {
        deliverResult(jsonObject);
    }
}
