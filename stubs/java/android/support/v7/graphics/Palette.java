/*
 * Stand-in for the support library's Palette. It carries only the members this project calls. It
 * finds a bitmap's dominant colour in the background: the pixels are put in buckets of similar
 * colour (four bits per channel) and the colour is the mean of the fullest bucket.
 */
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

public class Palette {
    private final Integer dominant;

    private Palette(Integer dominant) {
        this.dominant = dominant;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    /** The dominant colour, or the given default when the bitmap has no opaque pixel. */
    public int getDominantColor(int defaultColor) {
        return dominant != null ? dominant : defaultColor;
    }

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static class Builder {
        private final Bitmap bitmap;

        private Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** Finds the colour on a background thread and gives the palette to the listener. */
        public void generate(final PaletteAsyncListener listener) {
            new AsyncTask<Void, Void, Palette>() {
                @Override
                protected Palette doInBackground(Void... params) {
                    return generate();
                }

                @Override
                protected void onPostExecute(Palette palette) {
                    listener.onGenerated(palette);
                }
            }.execute();
        }

        private Palette generate() {
            // A copy at most 100 pixels wide and high is enough to tell the colours.
            float scale = Math.min(1f, 100f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
            int[] pixels = new int[width * height];
            small.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] count = new int[4096];
            long[][] sum = new long[4096][3];
            int best = -1;
            for (int pixel : pixels) {
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int bucket = (red >> 4) << 8 | (green >> 4) << 4 | blue >> 4;
                count[bucket]++;
                sum[bucket][0] += red;
                sum[bucket][1] += green;
                sum[bucket][2] += blue;
                // Unlike the support Palette, no colour is filtered out here, so a near-black or
                // near-white bucket can be dominant.
                if (best < 0 || count[bucket] > count[best]) {
                    best = bucket;
                }
            }
            if (best < 0) {
                return new Palette(null);
            }
            int n = count[best];
            return new Palette(Color.rgb((int) (sum[best][0] / n), (int) (sum[best][1] / n), (int) (sum[best][2] / n)));
        }
    }
}
