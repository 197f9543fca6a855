// Stand-in for Joda-Time's DateTimeFormat and the formatter it returns, under an obfuscated name;
// it carries only the members this project calls and hands on to joda-time.
package org.a.a.e;

import org.a.a.b_2;
import org.a.a.f_2;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class a {

    private final DateTimeFormatter formatter;

    private a(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    public static a a(String pattern) {
        return new a(DateTimeFormat.forPattern(pattern));
    }

    public a a(f_2 zone) {
        return new a(formatter.withZone(zone.zone));
    }

    public String a(b_2 dateTime) {
        return formatter.print(dateTime.dateTime);
    }
}
