/*
 * Stand-in for the design library's TabLayout. It carries only the members this project calls. It
 * is a row of tab views sharing its width; tapping a tab selects it (shown in bold) and tells the
 * OnTabSelectedListeners. The first tab added is selected.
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

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Makes a new tab, not yet added. */
    public Tab newTab() {
        return new Tab(this);
    }

    /** Adds a tab at the end. */
    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected == null) {
            select(tab);
        }
    }

    /** Adds a tab listener. */
    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /** Tabs here always share the width equally, which is GRAVITY_FILL, the only gravity used. */
    public void setTabGravity(int gravity) {
    }

    private void select(Tab tab) {
        if (tab == selected) {
            for (OnTabSelectedListener listener : listeners) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab old = selected;
        selected = tab;
        if (old != null) {
            old.view.setSelected(false);
            old.view.setTypeface(Typeface.DEFAULT);
            for (OnTabSelectedListener listener : listeners) {
                listener.onTabUnselected(old);
            }
        }
        tab.view.setSelected(true);
        tab.view.setTypeface(Typeface.DEFAULT_BOLD);
        for (OnTabSelectedListener listener : listeners) {
            listener.onTabSelected(tab);
        }
    }

    /** A tab: its title view and position. */
    public static class Tab {
        private final TextView view;
        private int position;

        private Tab(final TabLayout parent) {
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setMaxLines(2);
            int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.select(Tab.this);
                }
            });
        }

        /** Sets the title. */
        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        /** The tab's position. */
        public int getPosition() {
            return position;
        }
    }

    /** Told when a tab is selected, unselected and selected again. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** Selects the tab of the page a ViewPager shows. */
    public static class TabLayoutOnPageChangeListener {
        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        public void onPageSelected(int position) {
            // A position with no tab throws here; the library's listener ignores it.
            Tab tab = tabLayout.tabs.get(position);
            if (tab != tabLayout.selected) {
                tabLayout.select(tab);
            }
        }
    }
}
