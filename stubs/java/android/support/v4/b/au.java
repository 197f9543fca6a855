/*
 * Stand-in for the support library's ShareCompat under the name this project calls it by. It
 * carries only the members this project calls: the share intent builder au.a.
 */
package android.support.v4.b;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class au {

    /** Builds an ACTION_SEND intent with a type and a stream. */
    public static class a {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        private a() {
        }

        public static a a(Activity activity) {
            return new a();
        }

        /** Sets the MIME type. */
        public a a(String type) {
            intent.setType(type);
            return this;
        }

        /** Sets the content to share. */
        public a a(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        /** The built intent. */
        public Intent a() {
            return intent;
        }
    }
}
