/*
 * Runs one custom-search request off the main thread and hands the parsed JSON back to a listener.
 * onPreExecute tells the listener a search is starting, doInBackground calls search() to build the
 * URL, fetch the body and parse it, and onPostExecute passes the result to deliverResult. That
 * result is null on any failure. The page comes from the count argument, and the user agent comes
 * from a string resource or the AppHelper.
 */
package com.dorvivia.smartshared.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import com.dorvivia.smartshared.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSearchTask extends AsyncTask {

    private final Context context;

    private final String query;

    private final AppHelper helper;

    private final int count, startIndex;

    private final long timestamp;

    private final SearchListener listener;

    private final String host;

    private String userAgent, extraQuery = "";

    /**
     * count is a page number, not a result count: with 20 results per page, count 2 sets
     * startIndex to 40. extraQuery is appended to the URL as given, so it has to be encoded
     * already.
     */
    public GoogleSearchTask(Context context, String query, int count, String extraQuery, AppHelper helper, SearchListener listener) {
        this.context = context;
        this.query = query;
        this.count = count;
        this.listener = listener;
        this.helper = helper;
        this.extraQuery = extraQuery;

        // Seconds since the epoch, sent as the nocache value so each task builds a different URL.
        timestamp = System.currentTimeMillis() / 1000;
        startIndex = count * 20;

        userAgent = context.getResources().getString(R.string.defaultUa);
        if (helper != null) {
            // The helper's agent replaces the resource default only when it is non-null.
            String helperUA = helper.getUserAgent();
            if (helperUA != null) {
                userAgent = helperUA;
            }
        }

        host = "www.googleapis.com";
    }

    /**
     * The params are not read; every input comes from the fields. Encoding, connection, read and
     * parse failures are all caught, so the caller gets null rather than an exception.
     */
    protected JSONObject search(String... params) {
        JSONObject resultJson = null;

        try {
            String encodedQuery = URLEncoder.encode(query, "utf-8");

            // Applies a permit-all StrictMode policy to the thread running the request.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Checks the server certificate against the fixed API host
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Checks the certificate against the fixed host field rather than the hostname
                    // passed in.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            };

            URL url = new URL("https://www.googleapis.com/customsearch/v1element?key=YOUR_API_KEY&rsz=filtered_cse&num=20&hl=en&prettyPrint=false&source=gcsc&gss=.com&sig=YOUR_SIGNATURE&cx=YOUR_SEARCH_ENGINE_ID&q=" + encodedQuery + extraQuery + "&googlehost=www.google.com&nocache=" + timestamp + "&start=" + startIndex);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setHostnameVerifier(hostnameVerifier);
            // Redirects are not followed; timeouts are 15 s to connect and 10 s per read.
            connection.setInstanceFollowRedirects(false);
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");

            connection.setRequestProperty("Host", "www.googleapis.com");
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("X-Client-Data", "CKO2yQEIxLbJAQj9lcoB");
            connection.setRequestProperty("Referer", "https://cse.google.com/cse/lookandfeel/layout?cx=YOUR_SEARCH_ENGINE_ID");
            connection.setRequestProperty("Accept-Language", "en-US,en;q=0.8,id;q=0.6,ms;q=0.4");
            connection.setDoInput(true);
            connection.connect();

            InputStream inputStream = connection.getInputStream();

            // Both branches select UTF-8; the StandardCharsets constant exists only from KitKat.
            Charset utf8 = Charset.forName("UTF-8");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                utf8 = StandardCharsets.UTF_8;
            }

            BufferedReader mReader = new BufferedReader(new InputStreamReader(inputStream, utf8), 8192);
            StringBuilder builder = new StringBuilder();

            String line;

            while ((line = mReader.readLine()) != null) {
                // Lines are rejoined with newlines, which the JSON parser treats as whitespace.
                builder.append(line + "\n");
            }

            inputStream.close();

            String result = builder.toString();

            // An empty body leaves resultJson null.
            if (result != null && !result.isEmpty()) {
                resultJson = new JSONObject(result);
            }

        } catch (UnsupportedEncodingException | MalformedURLException | ProtocolException ignored) {
        } catch (IOException | JSONException e) {
        }

        return resultJson;
    }

    protected void deliverResult(JSONObject result) {
        // The listener must be non-null; null results are passed through for it to handle.
        listener.onSearchResult(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return search();
    }

    @Override
    protected void onPreExecute() {
        listener.onSearchStart();
    }

    @Override
    protected void onPostExecute(Object json) {
        deliverResult((JSONObject) json);
    }

    public interface SearchListener {
        void onSearchStart();

        void onSearchResult(JSONObject result);
    }
}
