/*
 * Stand-in for the design library's CoordinatorLayout. It carries only the members this project
 * calls. It is a vertical LinearLayout (app bar first, then the content below it) whose children's
 * layout parameters d hold a behaviour: an AppBarLayout child gets AppBarLayout.Behavior.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CoordinatorLayout extends LinearLayout {

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public d generateLayoutParams(AttributeSet attrs) {
        return new d(getContext(), attrs);
    }

    @Override
    protected d generateDefaultLayoutParams() {
        return new d(super.generateDefaultLayoutParams());
    }

    @Override
    protected d generateLayoutParams(ViewGroup.LayoutParams params) {
        return new d(super.generateLayoutParams(params));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof d;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AppBarLayout) {
            ((d) child.getLayoutParams()).behavior = new AppBarLayout.Behavior();
        }
    }

    /** A child's layout parameters with its behaviour. */
    public static class d extends LinearLayout.LayoutParams {
        private Object behavior;

        d(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        d(LinearLayout.LayoutParams params) {
            super(params);
        }

        /** The child's behaviour, or null when it has none. */
        public Object b() {
            return behavior;
        }
    }
}
