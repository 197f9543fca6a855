/*
 * Stand-in for the design library's CollapsingToolbarLayout. It carries only the members this
 * project calls. It is a FrameLayout (header image and toolbar, as laid out) that, when its title
 * is enabled, shows its title in large white text at its bottom.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CollapsingToolbarLayout extends FrameLayout {
    private final TextView titleView;

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setTextColor(Color.WHITE);
        titleView.setShadowLayer(4, 0, 0, Color.BLACK);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        // The title is hidden until setTitleEnabled(true); in the library the title is enabled by
        // default.
        titleView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setTitleEnabled(boolean enabled) {
        titleView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
