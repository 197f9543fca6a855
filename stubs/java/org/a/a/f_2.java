// Stand-in for Joda-Time's DateTimeZone under an obfuscated name; it carries only the member this
// project calls and hands on to joda-time.
package org.a.a;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

public class f_2 {

    public final DateTimeZone zone;

    private f_2(DateTimeZone zone) {
        this.zone = zone;
    }

    public static f_2 a(TimeZone timeZone) {
        return new f_2(DateTimeZone.forTimeZone(timeZone));
    }
}
