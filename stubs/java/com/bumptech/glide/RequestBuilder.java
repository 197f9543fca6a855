// Stand-in for Glide's image request; it carries only the members this project calls. The URL is
// read on a background thread and decoded with BitmapFactory; the bitmap is set on the main thread
// unless the screen that asked for it was destroyed meanwhile.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder {

    // The last request given to each view; an older one that finishes later is dropped.
    static final Map<ImageView, RequestBuilder> LATEST = new WeakHashMap<>();

    private final Glide glide;
    private final String url;
    private int placeholderId;
    private Drawable placeholder;
    private int width;
    private int height;
    private boolean centreCrop;

    RequestBuilder(Glide glide, String url) {
        this.glide = glide;
        this.url = url;
    }

    /** Crops the centre of the image to the size given by override. */
    public RequestBuilder centerCrop() {
        centreCrop = true;
        return this;
    }

    public RequestBuilder override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Shown until the image arrives, and kept if it never does; 0 leaves the view as it is. */
    public RequestBuilder placeholder(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public RequestBuilder placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** Accepted as called; this stand-in keeps no cache and reads the URL on every load. */
    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public void into(final ImageView view) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        } else if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        LATEST.put(view, this);
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final Bitmap bitmap = fetch();
            main.post(() -> {
                if (LATEST.get(view) == this) {
                    LATEST.remove(view);
                    if (bitmap != null && !glide.isDestroyed()) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        });
    }

    private Bitmap fetch() {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Without override the bitmap is not cropped here, whereas Glide crops it to the
            // view's size.
            return bitmap != null && centreCrop && width > 0 && height > 0 ? crop(bitmap) : bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap crop(Bitmap bitmap) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int h = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Bitmap middle = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(middle, width, height, true);
    }
}
