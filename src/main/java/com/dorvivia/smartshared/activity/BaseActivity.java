package com.dorvivia.smartshared.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dorvivia.smartshared.R;

/**
 * Base of the screens that set a toolbar as their action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Tells the user that this screen is offline: isServer true when the server cannot be reached,
     * false when there is no network at all.
     */
    public void setOffline(Boolean isServer) {
        // isServer is unboxed here, so it must not be null.
        int message = isServer ? R.string.offline_server : R.string.offline_network;
        Toast.makeText(this, getResources().getString(message), Toast.LENGTH_LONG).show();
    }
}
