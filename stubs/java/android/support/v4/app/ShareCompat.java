/*
 * Stand-in for the support library's ShareCompat. It carries only the members this project calls:
 * the share intent builder IntentBuilder.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareCompat {

    /** Builds an ACTION_SEND intent with a type and a stream. */
    public static class IntentBuilder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        private IntentBuilder() {
        }

        public static IntentBuilder from(Activity activity) {
            // The activity is ignored; the library's builder adds the caller's package extras.
            return new IntentBuilder();
        }

        /** Sets the MIME type. */
        public IntentBuilder setType(String type) {
            intent.setType(type);
            return this;
        }

        /** Sets the content to share. */
        public IntentBuilder setStream(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        /** The built intent. */
        public Intent getIntent() {
            return intent;
        }
    }
}
