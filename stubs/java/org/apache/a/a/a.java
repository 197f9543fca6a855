// Stand-in for Commons IO's FilenameUtils under an obfuscated name; it carries only the member this
// project calls and hands on to commons-io.
package org.apache.a.a;

import org.apache.commons.io.FilenameUtils;

public class a {

    /** The extension without the dot, empty when there is none. */
    public static String c(String fileName) {
        return FilenameUtils.getExtension(fileName);
    }
}
