/*
 * Stand-in for the support library's RecyclerView. It carries only the members this project calls
 * or overrides. It is a LinearLayout holding one bound holder view per item of its adapter; the
 * adapter's notify calls add, remove or rebind those views.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecyclerView extends LinearLayout {
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private Adapter<?> adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        setOrientation(layout.orientation);
    }

    public void setAdapter(Adapter<?> adapter) {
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
        while (adapter != null && holders.size() < adapter.getItemCount()) {
            insert(holders.size());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void rebuild() {
        removeAllViews();
        holders.clear();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            insert(i);
        }
    }

    private void insert(int position) {
        // Rows the adapter appended without a notify (as the list adapters' ad rows are) come in
        // first.
        while (holders.size() < position) {
            insert(holders.size());
        }
        // Every row is made with view type 0, and no view is ever recycled, unlike RecyclerView.
        ViewHolder holder = adapter.onCreateViewHolder(this, 0);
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
    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView view;

        /** The number of items. */
        public abstract int getItemCount();

        /** Makes a holder for a row. */
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        /** Shows the item at a position in a holder. */
        public abstract void onBindViewHolder(VH holder, int position);

        @SuppressWarnings("unchecked")
        void bind(ViewHolder holder, int position) {
            onBindViewHolder((VH) holder, position);
        }

        /** Every item changed. */
        public void notifyDataSetChanged() {
            if (view != null) {
                view.rebuild();
            }
        }

        /** The item at a position changed. */
        public void notifyItemChanged(int position) {
            if (view != null) {
                bind(view.holders.get(position), position);
            }
        }

        /** An item was inserted at a position. */
        public void notifyItemInserted(int position) {
            if (view != null) {
                view.insert(position);
            }
        }

        /** The item at a position was removed. */
        public void notifyItemRemoved(int position) {
            if (view != null) {
                view.remove(position);
            }
        }
    }

    /** One row's view and the position it shows. */
    public static class ViewHolder {
        private final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The position of the item this holder shows. The rows are added, removed and renumbered
         * at each notify call, so it is also the holder's position in the layout.
         */
        public int getAdapterPosition() {
            // A removed holder keeps its last position here, where RecyclerView reports
            // NO_POSITION (-1).
            return position;
        }
    }
}
