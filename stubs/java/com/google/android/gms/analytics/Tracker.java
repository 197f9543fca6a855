// Stand-in for Google Analytics' tracker; analytics is not rebuilt: nothing is sent. It carries
// only the members this project calls.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    /** The screen name of later hits. */
    public void setScreenName(String screenName) {
    }

    /** Sends nothing. */
    public void send(Map<String, String> hit) {
    }
}
