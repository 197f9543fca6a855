// Stand-in for Google Analytics' screen-view hit builder under an obfuscated name; analytics is
// not rebuilt, and it carries only the member this project calls.
package com.google.android.gms.a.f;

import java.util.HashMap;
import java.util.Map;

public class c {

    /** The hit's fields; none are set. */
    public Map<String, String> a() {
        return new HashMap<>();
    }
}
