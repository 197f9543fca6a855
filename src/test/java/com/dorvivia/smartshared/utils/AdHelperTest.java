package com.dorvivia.smartshared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.MainActivity;
import com.dorvivia.smartshared.activity.Transload;

import org.junit.Test;

public class AdHelperTest extends AppTest {

    private Transload openTransload(MainActivity main) throws Exception {
        main.findViewById(R.id.openLink).performClick();
        return next(main);
    }

    @Test
    public void bannersAreAddedAndAnInterstitialShownAtMostOnceInThreeMinutes() throws Exception {
        MainActivity main = launch();
        assertTrue(((LinearLayout) main.findViewById(R.id.adView)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        AppPreferences prefs = new AppPreferences(app);
        // The launch stores the start time; a screen that shows no interstitial must leave it
        // unchanged.
        long seeded = prefs.getAdmobTime();

        // The timer starts with the app, so the first screens show none.
        Transload transload = openTransload(main);
        assertEquals(1, ((LinearLayout) transload.findViewById(R.id.adView)).getChildCount());
        assertTrue(((LinearLayout) transload.findViewById(R.id.fbads)).getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(seeded, (long) prefs.getAdmobTime());

        // Three minutes after the last one, the next screen shows one; the screen after does not.
        long before = System.currentTimeMillis();
        // 181 seconds is just past the three-minute gap, so the next screen is due one.
        prefs.putLong("admobtime", before - 181 * 1000L);
        prefs.save();
        openTransload(main);
        long shown = prefs.getAdmobTime();
        // Showing one stores the time it was shown.
        assertTrue(shown >= before);
        openTransload(main);
        // This is within three minutes of that one, so none is shown and the time stays.
        assertEquals(shown, (long) prefs.getAdmobTime());
    }
}
