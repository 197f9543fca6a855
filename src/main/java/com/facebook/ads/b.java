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
public class b extends RelativeLayout {
    private final Context a;
    private final n b_3;
    private final DisplayMetrics c;
    private String f;
    private boolean d = false;
    private TextView e;

    /**
     * @param context             the context.
     * @param nativeAd            the ad that provides the label text, icon and link.
     * @param expandable          if true and an icon is available, the first tap expands the
     *                            view to display the label; otherwise a tap opens the link directly
     */
    public b(Context context, n nativeAd, boolean expandable) {
        super(context);
        this.a = context;
        this.b_3 = nativeAd;
        this.c = this.a.getResources().getDisplayMetrics();
        // Nothing is shown, and the view is hidden, when c() is true unless a().i() is also true.
        if (!this.b_3.c() || this.b_3.a().i()) {
            f = this.b_3.o();
            if (TextUtils.isEmpty(f)) {
                f = "AdChoices";
            }
            final n.a icon = this.b_3.m();
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // d is true while the label is visible or when there is no expansion step;
                        // only then does a tap open the link, so the first tap on a collapsed view
                        // only expands it.
                        if (d) {
                            if (!TextUtils.isEmpty(b.this.b_3.n())) {
                                com.facebook.ads.internal.m.s.a(
                                        context,
                                        Uri.parse(b.this.b_3.n()),
                                        nativeAd.u());
                            }
                        } else {
                            a();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            e = new TextView(context);
            this.addView(e);
            RelativeLayout.LayoutParams labelParams =
                    new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Create the ImageView for the AdChoices Image
            if (!expandable || icon == null) {
                // Without an icon or expansion the label shows from the start and taps go straight
                // to the link.
                d = true;
            } else {
                ImageView image = a(icon);
                // Style and add the AdChoices Image
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, image.getId());
                // The label starts at zero width; the expand animation widens it to show the text.
                labelParams.width = 0;
                // The view is sized to the icon plus its margins: 4 dp left, 2 dp right, 1 dp top
                // and bottom each way in total, for example a 16x16 dp icon at density 2 gives
                // 40x36 px.
                layoutParams.width = Math.round((icon.b() + 4) * this.c.density);
                layoutParams.height = Math.round((icon.c() + 2) * this.c.density);
                d = false;
            }
            this.setLayoutParams(layoutParams);
            // Configure the label
            labelParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            e.setLayoutParams(labelParams);
            e.setSingleLine();
            e.setText(f);
            e.setTextSize(10);
            e.setTextColor(0xffbdc1c9);
        } else {
            setVisibility(View.GONE);
        }
    }

    private ImageView a(n.a icon) {
        ImageView image = new ImageView(a);
        this.addView(image);
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(
                        Math.round(icon.b() * this.c.density),
                        Math.round(icon.c() * this.c.density));
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        imageParams.setMargins(
                Math.round(4 * this.c.density),
                Math.round(2 * this.c.density),
                Math.round(2 * c.density),
                Math.round(2 * c.density));
        image.setLayoutParams(imageParams);
        n.a(icon, image);
        return image;
    }

    private void a() {
        // Measure text and add left padding
        Paint paint = new Paint();
        paint.setTextSize(e.getTextSize());
        // The width is read when the tap happens, so the view must already be laid out.
        final int startWidth = this.getWidth();
        // The extra width is the measured text plus 4 dp of padding; at density 2 and text of 60
        // px this grows the view by 68 px.
        final int endWidth =
                startWidth + Math.round(paint.measureText(f) + 4 * this.c.density);
        // Set before the animation so a tap during expansion already opens the link.
        d = true;
        // Animate the expansion of the view to show the label
        Animation expandAnimation =
                new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        int newWidth =
                                (int) (startWidth + (endWidth - startWidth) * interpolatedTime);
                        b.this.getLayoutParams().width = newWidth;
                        b.this.requestLayout();
                        // The label always takes the width gained over startWidth, keeping the
                        // icon area fixed.
                        b.this.e.getLayoutParams().width = newWidth - startWidth;
                        b.this.e.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
        expandAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After a delay, collapse the view again to hide the label
                        new Handler()
                                .postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Collapses only if still expanded; the flag is
                                                // cleared first so a tap during the collapse expands
                                                // again instead of opening the link.
                                                if (d) {
                                                    d = false;
                                                    Animation expandAnimation =
                                                            new Animation() {
                                                                @Override
                                                                protected void applyTransformation(
                                                                        float interpolatedTime, Transformation t) {
                                                                    int newWidth =
                                                                            (int)
                                                                                    (endWidth
                                                                                            + (startWidth - endWidth)
                                                                                            * interpolatedTime);
                                                                    b.this.getLayoutParams().width = newWidth;
                                                                    b.this.requestLayout();
                                                                    b.this.e.getLayoutParams().width = newWidth - startWidth;
                                                                    b.this.e.requestLayout();
                                                                }

                                                                @Override
                                                                public boolean willChangeBounds() {
                                                                    return true;
                                                                }
                                                            };
                                                    expandAnimation.setDuration(300);
                                                    expandAnimation.setFillAfter(true);
                                                    b.this.startAnimation(expandAnimation);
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
