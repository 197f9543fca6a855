/*
 * Stand-in for the support library's RecyclerView. It carries only the members this project calls
 * or overrides. It is a LinearLayout holding one bound holder view per item of its adapter; the
 * adapter's notify calls add, remove or rebind those views. The adapter and holder come under two
 * names each: Adapter and ViewHolder are subclasses of a and w, and Adapter's a-methods call its
 * getItemCount, onCreateViewHolder and onBindViewHolder.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecyclerView extends LinearLayout {
    private final ArrayList<w> holders = new ArrayList<>();
    private a<?> adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        setOrientation(layout.orientation);
    }

    public void setAdapter(a<?> adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        adapter.view = this;
        rebuild();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows the adapter appended without a notify show at the next layout, as in the real view.
        while (adapter != null && holders.size() < adapter.a()) {
            insert(holders.size());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void rebuild() {
        removeAllViews();
        holders.clear();
        for (int i = 0; i < adapter.a(); i++) {
            insert(i);
        }
    }

    private void insert(int position) {
        // Rows the adapter appended without a notify (as the list adapters' ad rows are) come in
        // first.
        while (holders.size() < position) {
            insert(holders.size());
        }
        w holder = adapter.a(this, 0);
        holders.add(position, holder);
        addView(holder.itemView, position);
        renumber(position);
        adapter.bind(holder, position);
    }

    private void remove(int position) {
        holders.remove(position);
        removeViewAt(position);
        renumber(position);
    }

    private void renumber(int from) {
        for (int i = from; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
    }

    /** The adapter: makes and binds one holder per item. */
    public abstract static class a<VH extends w> {
        private RecyclerView view;

        /** The number of items. */
        public abstract int a();

        /** Makes a holder for a row. */
        public abstract VH a(ViewGroup parent, int viewType);

        /** Shows the item at a position in a holder. */
        public abstract void a(VH holder, int position);

        @SuppressWarnings("unchecked")
        void bind(w holder, int position) {
            a((VH) holder, position);
        }

        /** Every item changed. */
        public void c() {
            if (view != null) {
                view.rebuild();
            }
        }

        /** The item at a position changed. */
        public void c(int position) {
            if (view != null) {
                bind(view.holders.get(position), position);
            }
        }

        /** An item was inserted at a position. */
        public void d(int position) {
            if (view != null) {
                view.insert(position);
            }
        }

        /** The item at a position was removed. */
        public void e(int position) {
            if (view != null) {
                view.remove(position);
            }
        }
    }

    /** The adapter under its published method names. */
    public abstract static class Adapter<VH extends ViewHolder> extends a<VH> {

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public int a() {
            return getItemCount();
        }

        @Override
        public VH a(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        public void a(VH holder, int position) {
            onBindViewHolder(holder, position);
        }
    }

    /** One row's view and the position it shows. */
    public static class w {
        private final View itemView;
        private int position;

        public w(View itemView) {
            this.itemView = itemView;
        }

        /** The position of the item this holder shows. */
        public int d() {
            return position;
        }

        public int e() {
            return d();
        }
    }

    /** The holder under its published name. */
    public static class ViewHolder extends w {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
