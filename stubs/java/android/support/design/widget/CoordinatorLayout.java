/*
 * Stand-in for the design library's CoordinatorLayout. It carries only the members this project
 * calls. It is a vertical LinearLayout (app bar first, then the content below it) whose children's
 * LayoutParams hold a behaviour: an AppBarLayout child gets AppBarLayout.Behavior.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Children stack vertically here; the library's CoordinatorLayout overlaps them the way a
 * FrameLayout does.
 */
public class CoordinatorLayout extends LinearLayout {

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(super.generateLayoutParams(params));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AppBarLayout) {
            ((LayoutParams) child.getLayoutParams()).behavior = new AppBarLayout.Behavior();
        }
    }

    /** A child's layout parameters with its behaviour. */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        private Object behavior;

        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        LayoutParams(LinearLayout.LayoutParams params) {
            super(params);
        }

        /** The child's behaviour, or null when it has none. */
        public Object getBehavior() {
            return behavior;
        }
    }
}
