/*
 * Builds a small clickable badge for a native ad: a text label and, when expansion is enabled and
 * the ad has an icon, an icon to the label's left. The constructor either hides the view or sets
 * up the label, the optional icon and a touch listener, and the expanded field ties these
 * together: a touch opens the ad's AdChoices link only while expanded is true, and otherwise calls
 * expand(). expand() animates the view wider to uncover the label, then after a delay animates it
 * back and clears expanded, so the next tap expands again. Sizes given in dp are turned into
 * pixels with the screen density.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View showing the AdChoices label and, optionally, an icon; a tap opens the ad's link.
 */
public class AdChoicesView extends RelativeLayout {
    private final Context context;
    private final NativeAd nativeAd;
    /**
     * Its density converts the dp sizes used below into pixels; at density 2, 4 dp becomes 8 px.
     */
    private final DisplayMetrics displayMetrics;
    /**
     * Measured by expand() to work out how far to widen the view.
     */
    private String labelText;
    /**
     * True while the label is visible, or from the start when there is no expansion step.
     */
    private boolean expanded = false;
    private TextView labelView;

    /**
     * @param context             the context.
     * @param nativeAd            the ad that provides the label text, icon and link.
     * @param expandable          if true and an icon is available, the first tap expands the
     *                            view to display the label; otherwise a tap opens the link directly
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        this.context = context;
        this.nativeAd = nativeAd;
        this.displayMetrics = this.context.getResources().getDisplayMetrics();
        // Nothing is shown, and the view is hidden, when isAdChoicesHidden() is true unless
        // getSettings().alwaysShowsAdChoices() is also true.
        if (!this.nativeAd.isAdChoicesHidden() || this.nativeAd.getSettings().alwaysShowsAdChoices()) {
            // A null or empty text from the ad falls back to the literal "AdChoices".
            labelText = this.nativeAd.getAdChoicesText();
            if (TextUtils.isEmpty(labelText)) {
                labelText = "AdChoices";
            }
            // A null icon forces the non-expandable setup below, even when expandable is true.
            final NativeAd.Image icon = this.nativeAd.getAdChoicesIcon();
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled = false;
                    // Only ACTION_DOWN is consumed; every other action returns false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // expanded is true while the label is visible or when there is no expansion
                        // step; only then does a tap open the link, so the first tap on a collapsed
                        // view only expands it.
                        if (expanded) {
                            // With a null or empty link URL the tap does nothing visible but is
                            // still consumed.
                            if (!TextUtils.isEmpty(AdChoicesView.this.nativeAd.getAdChoicesLinkUrl())) {
                                com.facebook.ads.internal.AdLinkOpener.open(
                                        context,
                                        Uri.parse(AdChoicesView.this.nativeAd.getAdChoicesLinkUrl()),
                                        nativeAd.getLinkToken());
                            }
                        } else {
                            expand();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            labelView = new TextView(context);
            this.addView(labelView);
            RelativeLayout.LayoutParams labelParams =
                    new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Create the ImageView for the AdChoices Image
            if (!expandable || icon == null) {
                // Here the label keeps its wrap_content width and shows at once, and the first tap
                // opens the link.
                expanded = true;
            } else {
                ImageView image = addIconView(icon);
                // Style and add the AdChoices Image
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, image.getId());
                // Zero width hides the label until expand() widens it.
                labelParams.width = 0;
                // The box is the icon size plus 4 dp and 2 dp; a 16x16 icon at density 2 gives 40
                // x 36 px.
                layoutParams.width = Math.round((icon.getWidth() + 4) * this.displayMetrics.density);
                layoutParams.height = Math.round((icon.getHeight() + 2) * this.displayMetrics.density);
                expanded = false;
            }
            this.setLayoutParams(layoutParams);
            // Configure the label
            labelParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            labelView.setLayoutParams(labelParams);
            labelView.setSingleLine();
            labelView.setText(labelText);
            // The single-argument setTextSize takes scaled pixels (sp).
            labelView.setTextSize(10);
            labelView.setTextColor(0xffbdc1c9);
        } else {
            // GONE also removes the view from layout, so it takes no space.
            setVisibility(View.GONE);
        }
    }

    /**
     * Adds the icon pinned left and vertically centered, sized from the icon's dimensions times
     * density, with a 4 dp left margin and 2 dp elsewhere; a 16x16 icon at density 2 becomes 32x32
     * px.
     */
    private ImageView addIconView(NativeAd.Image icon) {
        ImageView image = new ImageView(context);
        this.addView(image);
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(
                        Math.round(icon.getWidth() * this.displayMetrics.density),
                        Math.round(icon.getHeight() * this.displayMetrics.density));
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        imageParams.setMargins(
                Math.round(4 * this.displayMetrics.density),
                Math.round(2 * this.displayMetrics.density),
                Math.round(2 * displayMetrics.density),
                Math.round(2 * displayMetrics.density));
        image.setLayoutParams(imageParams);
        NativeAd.downloadAndDisplayImage(icon, image);
        return image;
    }

    private void expand() {
        // Measure text and add left padding
        Paint paint = new Paint();
        paint.setTextSize(labelView.getTextSize());
        // The current on-screen width; the later collapse returns exactly to it.
        final int startWidth = this.getWidth();
        // Example: start 40 px, text measuring 60 px, density 2 gives 40 + round(60 + 8) = 108 px.
        final int endWidth =
                startWidth + Math.round(paint.measureText(labelText) + 4 * this.displayMetrics.density);
        // Set before the animation runs, so a tap during the expansion opens the link instead of
        // restarting it.
        expanded = true;
        // Animate the expansion of the view to show the label
        Animation expandAnimation =
                new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Linear blend from start to end; at interpolatedTime 0.5 with 40 and 108
                        // the width is 74 px and the label gets 34 px.
                        int newWidth =
                                (int) (startWidth + (endWidth - startWidth) * interpolatedTime);
                        AdChoicesView.this.getLayoutParams().width = newWidth;
                        AdChoicesView.this.requestLayout();
                        AdChoicesView.this.labelView.getLayoutParams().width = newWidth - startWidth;
                        AdChoicesView.this.labelView.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        // Tells the framework the animation resizes the view, since it changes
                        // layout widths rather than drawing a transform.
                        return true;
                    }
                };
        expandAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    // Schedules the collapse 3000 ms after the expansion finishes, on a Handler
                    // bound to the current thread's looper.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After a delay, collapse the view again to hide the label
                        new Handler()
                                .postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The collapse runs only while still expanded, and
                                                // clearing the flag first means a tap during the
                                                // collapse expands again instead of opening the
                                                // link.
                                                if (expanded) {
                                                    expanded = false;
                                                    Animation expandAnimation =
                                                            new Animation() {
                                                                @Override
                                                                protected void applyTransformation(
                                                                        float interpolatedTime, Transformation t) {
                                                                    // Reverse blend from end to start; at
                                                                    // interpolatedTime 1 the width is back to startWidth
                                                                    // and the label width is 0.
                                                                    int newWidth =
                                                                            (int)
                                                                                    (endWidth
                                                                                            + (startWidth - endWidth)
                                                                                            * interpolatedTime);
                                                                    AdChoicesView.this.getLayoutParams().width = newWidth;
                                                                    AdChoicesView.this.requestLayout();
                                                                    AdChoicesView.this.labelView.getLayoutParams().width = newWidth - startWidth;
                                                                    AdChoicesView.this.labelView.requestLayout();
                                                                }

                                                                @Override
                                                                public boolean willChangeBounds() {
                                                                    return true;
                                                                }
                                                            };
                                                    // Same 300 ms duration as the expansion.
                                                    expandAnimation.setDuration(300);
                                                    expandAnimation.setFillAfter(true);
                                                    AdChoicesView.this.startAnimation(expandAnimation);
                                                }
                                            }
                                        },
                                        3000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
        expandAnimation.setDuration(300);
        expandAnimation.setFillAfter(true);
        this.startAnimation(expandAnimation);
    }
}
