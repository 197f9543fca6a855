// Stand-in for the Commons Lang string tests under an obfuscated name; it carries only the six
// null-safe tests this project calls and hands on to commons-lang3. Each pair differs only in case:
// f must match case, since SharedUrlHandler strips the prefix f found with a case-sensitive
// replace; c must not, since it looks for host names in typed or pasted links. Both put the
// ignore-case test first in its pair, and so does a/b.
package org.apache.a.b;

import org.apache.commons.lang3.Strings;

public class b {

    /** Equal, ignoring case; true when both are null. */
    public static boolean a(CharSequence text, CharSequence other) {
        return Strings.CI.equals(text, other);
    }

    /** Equal; true when both are null. */
    public static boolean b(CharSequence text, CharSequence other) {
        return Strings.CS.equals(text, other);
    }

    /** Contains, ignoring case; false when either is null. */
    public static boolean c(CharSequence text, CharSequence part) {
        return Strings.CI.contains(text, part);
    }

    /** Contains; false when either is null. */
    public static boolean d(CharSequence text, CharSequence part) {
        return Strings.CS.contains(text, part);
    }

    /** Starts with, ignoring case; false when either is null. */
    public static boolean e(CharSequence text, CharSequence prefix) {
        return Strings.CI.startsWith(text, prefix);
    }

    /** Starts with; false when either is null. */
    public static boolean f(CharSequence text, CharSequence prefix) {
        return Strings.CS.startsWith(text, prefix);
    }
}
