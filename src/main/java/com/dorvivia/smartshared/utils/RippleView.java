package com.dorvivia.smartshared.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Row wrapper of the list layouts. A tap plays a short ripple from the touch point over the row,
 * then calls the OnRippleCompleteListener, so the row's action starts after the animation.
 */
public class RippleView extends RelativeLayout {

    private static final long DURATION = 200;

    private final Paint paint;
    private OnRippleCompleteListener listener;
    private ValueAnimator animator;
    private float centerX, centerY, radius;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Black at alpha 60 of 255, drawn over the row's content.
        paint.setColor(Color.argb(60, 0, 0, 0));
        // Without this the layout ignores the rest of the gesture after ACTION_DOWN, and
        // performClick is never reached.
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Kept for performClick. A click that comes without a touch leaves both values at
            // zero.
            centerX = event.getX();
            centerY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Runs any OnClickListener at once, also for a tap that the running ripple ignores.
        super.performClick();
        // A tap during a running ripple is ignored, so the listener is called once per ripple.
        if (animator != null && animator.isRunning()) {
            return true;
        }
        // Zero in both means no touch was recorded, so the ripple starts at the centre. A touch
        // exactly on the top-left corner is treated the same way.
        if (centerX == 0 && centerY == 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
        // The radius reaches the farthest corner, so the circle ends up covering the whole row: a
        // 100x40 row tapped at (20, 10) gives hypot(80, 30), about 85.4.
        final float maxRadius = (float) Math.hypot(Math.max(centerX, getWidth() - centerX), Math.max(centerY, getHeight() - centerY));
        animator = ValueAnimator.ofFloat(0f, maxRadius);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset so the circle disappears and a later click without a touch starts from the
                // centre.
                radius = 0;
                centerX = 0;
                centerY = 0;
                invalidate();
                if (listener != null) {
                    listener.onComplete(RippleView.this);
                }
            }
        });
        animator.start();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so that the ripple lies over them.
        super.dispatchDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
