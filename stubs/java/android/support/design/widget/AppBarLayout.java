/*
 * Stand-in for the design library's AppBarLayout. It carries only the members this project calls.
 * It is a vertical LinearLayout that can be scrolled up (collapsed) until only its toolbar is left,
 * which stays pinned at its top; it takes up only the height still shown.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

public class AppBarLayout extends LinearLayout {
    /** How far the bar is asked to be scrolled up; more than the range means fully collapsed. */
    private int offset;
    /** How far it can be scrolled up: its full height less the toolbar's. */
    private int range;

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Expands the bar fully, or collapses it to its toolbar. */
    public void setExpanded(boolean expanded, boolean animate) {
        // animate is ignored here and the change applies at the next layout; the library's
        // AppBarLayout animates when asked.
        offset = expanded ? 0 : Integer.MAX_VALUE;
        requestLayout();
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Toolbar toolbar = findToolbar(this);
        range = toolbar != null ? getMeasuredHeight() - toolbar.getMeasuredHeight() : 0;
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - Math.min(offset, range));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int shown = Math.min(offset, range);
        scrollTo(0, shown);
        Toolbar toolbar = findToolbar(this);
        if (toolbar != null) {
            toolbar.setTranslationY(shown);
        }
    }

    /** The app bar's part in its CoordinatorLayout. */
    public static class Behavior {

        /**
         * Scrolls the bar up by dy (down when negative) before the target scrolls, within its
         * range, and puts the distance taken in consumed[1].
         */
        public void onNestedPreScroll(CoordinatorLayout parent, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
            int before = Math.min(child.offset, child.range);
            int after = Math.max(0, Math.min(before + dy, child.range));
            child.offset = after;
            child.requestLayout();
            consumed[1] = after - before;
        }
    }
}
