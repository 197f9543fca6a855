// Stand-in for the Commons Lang capitalize helper under an obfuscated name; it carries only the
// member this project calls and hands on to commons-lang3.
package org.apache.a.b.a;

import org.apache.commons.lang3.StringUtils;

public class a {

    /** Upper-cases the first letter, for example "make" to "Make". */
    public static String a(String text) {
        return StringUtils.capitalize(text);
    }
}
