// Stand-in for Google Analytics' tracker under an obfuscated name; analytics is not rebuilt:
// nothing is sent. It carries only the members this project calls.
package com.google.android.gms.a;

import java.util.Map;

public class i {

    /** The screen name of later hits. */
    public void a(String screenName) {
    }

    /** Sends nothing. */
    public void a(Map<String, String> hit) {
    }
}
