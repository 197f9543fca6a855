// Stand-in for Joda-Time's DateTime under an obfuscated name; it carries only the member this
// project calls and hands on to joda-time.
package org.a.a;

import org.joda.time.DateTime;

public class b_2 {

    public final DateTime dateTime;

    /** Parses an ISO date-time in the given zone. */
    public b_2(String instant, f_2 zone) {
        dateTime = new DateTime(instant, zone.zone);
    }
}
