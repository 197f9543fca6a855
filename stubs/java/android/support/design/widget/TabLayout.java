/*
 * Stand-in for the design library's TabLayout. It carries only the members this project calls. It
 * is a row of tab views sharing its width; tapping a tab selects it (shown in bold) and tells the
 * listeners b. The first tab added is selected.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {
    public static final int GRAVITY_FILL = 0;

    private final ArrayList<e> tabs = new ArrayList<>();
    private final ArrayList<b> listeners = new ArrayList<>();
    private e selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Makes a new tab, not yet added. */
    public e a() {
        return new e(this);
    }

    /** Adds a tab at the end. */
    public void a(e tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected == null) {
            select(tab);
        }
    }

    /** Adds a tab listener. */
    public void a(b listener) {
        listeners.add(listener);
    }

    /** Tabs here always share the width equally, which is GRAVITY_FILL, the only gravity used. */
    public void setTabGravity(int gravity) {
    }

    private void select(e tab) {
        if (tab == selected) {
            for (b listener : listeners) {
                listener.c(tab);
            }
            return;
        }
        e old = selected;
        selected = tab;
        if (old != null) {
            old.view.setSelected(false);
            old.view.setTypeface(Typeface.DEFAULT);
            for (b listener : listeners) {
                listener.b(old);
            }
        }
        tab.view.setSelected(true);
        tab.view.setTypeface(Typeface.DEFAULT_BOLD);
        for (b listener : listeners) {
            listener.a(tab);
        }
    }

    /** A tab: its title view and position. */
    public static class e {
        private final TextView view;
        private int position;

        private e(final TabLayout parent) {
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setMaxLines(2);
            int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.select(e.this);
                }
            });
        }

        /** Sets the title. */
        public e a(CharSequence text) {
            view.setText(text);
            return this;
        }

        /** The tab's position. */
        public int c() {
            return position;
        }
    }

    /** Told when a tab is selected (a), unselected (b) and selected again (c). */
    public interface b {
        void a(e tab);

        void b(e tab);

        void c(e tab);
    }

    /** Selects the tab of the page a ViewPager shows. */
    public static class f {
        private final TabLayout tabLayout;

        public f(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        public void onPageSelected(int position) {
            e tab = tabLayout.tabs.get(position);
            if (tab != tabLayout.selected) {
                tabLayout.select(tab);
            }
        }
    }
}
