// Stand-in for Google Analytics' hit builders; analytics is not rebuilt, and it carries only the
// members this project calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        /** The hit's fields; none are set. */
        public Map<String, String> build() {
            // Empty here, where the real builder sets the hit type.
            return new HashMap<>();
        }
    }
}
