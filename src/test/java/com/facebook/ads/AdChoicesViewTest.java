package com.facebook.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.utils.AdManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import standin.phone.Device;

public class AdChoicesViewTest extends AppTest {
    private static final String LINK = "https://ads.example/why";

    /** A native ad with the given AdChoices label and link, and a 16 dp icon if asked. */
    private static NativeAd ad(final String label, final boolean icon, final boolean hidden) {
        // Only the AdChoices getters are overridden, and the ad is never loaded.
        return new NativeAd(null, "placement") {
            @Override public boolean isAdChoicesHidden() { return hidden; }
            @Override public String getAdChoicesText() { return label; }
            @Override public String getAdChoicesLinkUrl() { return LINK; }
            @Override public Image getAdChoicesIcon() {
                return !icon ? null : new Image() {
                    @Override public int getWidth() { return 16; }
                    @Override public int getHeight() { return 16; }
                };
            }
        };
    }

    private Activity host;

    private AdChoicesView show(NativeAd ad, boolean expandable) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AdChoicesView view = new AdChoicesView(host, ad, expandable);
        ((FrameLayout) host.findViewById(android.R.id.content)).addView(view);
        Device.settle();
        return view;
    }

    /** Runs the main looper for the given time of its clock (animations and delayed work). */
    private static void run(long millis) {
        // idleFor moves the looper's clock ahead and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the view; returns the link it opened, if any. */
    private String tap(AdChoicesView view) {
        // Only ACTION_DOWN is sent, at (5, 5), so the view is expected to act on the down alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // getNextStartedActivity also takes the intent off the queue, so each tap reports only
        // what it opened.
        Intent opened = shadowOf(host).getNextStartedActivity();
        return opened == null ? null : opened.getDataString();
    }

    @Test
    public void nativeAdViewCarriesTheAdChoicesLabelThatOpensTheLink() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The AdChoices view is expected as the ad view's first child.
        ViewGroup adView = (ViewGroup) new AdManager(host).inflateNativeAd(ad("Why this ad", false, false), new NativeAdView.Type());
        AdChoicesView choices = (AdChoicesView) adView.getChildAt(0);
        assertEquals("Why this ad", ((TextView) choices.getChildAt(0)).getText().toString());
        assertEquals(LINK, tap(choices));
    }

    @Test
    public void firstTapExpandsTheLabelAndATapWhenExpandedOpensTheLink() {
        AdChoicesView view = show(ad("Why this ad", true, false), true);
        TextView label = (TextView) view.getChildAt(0);
        assertEquals("Why this ad", label.getText().toString());
        // Width 0 means an expandable view starts folded.
        assertEquals(0, label.getLayoutParams().width);

        // On an expandable view with an icon, the first tap only expands it and opens nothing.
        assertNull(tap(view));
        // 400 ms is taken as enough time for the expansion to finish.
        run(400);
        assertTrue(label.getLayoutParams().width > 0);
        assertEquals(LINK, tap(view));

        // Folded again after three seconds, the next tap only expands it.
        run(3500);
        assertNull(tap(view));
    }

    @Test
    public void withoutExpansionTheLabelShowsAndTheFirstTapOpens() {
        AdChoicesView view = show(ad(null, true, false), false);
        // With no label, the text falls back to "AdChoices".
        assertEquals("AdChoices", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals(LINK, tap(view));

        // With no icon, the first tap opens the link even when the view is expandable.
        assertEquals(LINK, tap(show(ad("Ad", false, false), true)));
        // A hidden AdChoices gives a gone view.
        assertEquals(View.GONE, show(ad("Ad", true, true), true).getVisibility());
    }
}
