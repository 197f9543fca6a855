/*
 * Stand-in for the support library's LinearLayoutManager. It carries only the members this
 * project calls: the constructor and VERTICAL. It gives its orientation to the RecyclerView; the
 * project never asks for a reversed layout.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored in this stub.
        this.orientation = orientation;
    }
}
